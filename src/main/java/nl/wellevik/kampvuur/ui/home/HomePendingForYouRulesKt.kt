/*
 * Builds the current member's list of open items from the poll and date-poll results, then merges
 * them and sorts them by closing time.
 */
package nl.wellevik.kampvuur.ui.home

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatRelativeTimeUntil
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.PollDto

internal fun buildPendingForYou(
    pollsResult: ApiResult<List<PollDto>>,
    datePollsResult: ApiResult<List<DatePollDto>>,
    currentMemberId: Int,
): HomeBlock<List<PendingItem>?> {
    // Only when both sources fail does the block become Failed, and the poll error detail is
    // preferred; a single failure just adds no items from that source.
    if (pollsResult is ApiResult.Failure && datePollsResult is ApiResult.Failure) {
        return HomeBlock.Failed(pollsResult.detail ?: datePollsResult.detail)
    }
    val polls = (pollsResult as? ApiResult.Success)?.value ?: emptyList()
    val pollItems = polls.mapNotNull { poll ->
        val channelId = poll.channelId
        val messageId = poll.messageId
        // Polls lacking a channel id or a message id are skipped and yield no item.
        if (channelId == null || messageId == null) return@mapNotNull null
        PendingItem(
            kind = PendingItemKind.POLL,
            sourceId = poll.id,
            title = poll.question,
            subtitle = buildString {
                append("poll in #${poll.channelName ?: "?"}")
                val sluit = poll.closesAt?.let { formatRelativeTimeUntil(it) }
                if (sluit != null) append(" \u00b7 sluit $sluit")
            },
            closesAt = poll.closesAt,
            channelId = channelId,
            messageId = messageId,
        )
    }
    val datePolls = (datePollsResult as? ApiResult.Success)?.value ?: emptyList()
    // Keeps date polls that are still open and where no option lists the member as available; for
    // example, member 7, absent from every option's list, still has that poll pending.
    val datePollItems = datePolls
        .filter { it.closedAt == null && !it.options.any { o -> o.availableMemberIds.contains(currentMemberId) } }
        .map { dp ->
            PendingItem(
                kind = PendingItemKind.DATE_POLL,
                sourceId = dp.id,
                title = dp.question,
                subtitle = "datumprikker van ${dp.createdByName} \u00b7 ${dp.options.size} datums",
                closesAt = dp.closesAt,
            )
        }
    // Items without closesAt sort last, and the rest follow in ascending closesAt order.
    val merged = (pollItems + datePollItems).sortedWith(compareBy(nullsLast()) { it.closesAt })
    // An empty merge becomes Loaded(null) rather than an empty list.
    return HomeBlock.Loaded(merged.takeIf { it.isNotEmpty() })
}
