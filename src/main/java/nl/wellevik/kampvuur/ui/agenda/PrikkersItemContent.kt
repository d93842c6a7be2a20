/*
 * Renders the poll card for one lazy-list index. It reads the item, highlights the card when its
 * id matches highlightPollId, and wraps each callback with that poll in a remembered object before
 * handing everything to PollCard. The convert action uses the shared convertPollDelegate state
 * rather than a plain lambda.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.network.dto.DatePollDto

internal class PrikkersItemContent(
    private val items: List<Any?>,
    private val highlightPollId: Int?,
    private val currentMemberId: Int,
    private val onToggleAvailability: (Int, Int, Boolean) -> Unit,
    private val onClosePoll: (Int) -> Unit,
    private val onDeletePoll: (Int) -> Unit,
    private val onPatchOptionTime: (Int, String, String?, String?) -> Unit,
    private val convertPollDelegate: MutableState<DatePollDto?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a DatePollDto, or this cast throws ClassCastException.
        val poll = items[index] as DatePollDto
        // A null highlightPollId highlights no card; with 7, only poll id 7 is highlighted.
        val highlight = highlightPollId != null && poll.id == highlightPollId
        // Keyed on callback and poll, so the wrapper is rebuilt only when either changes.
        val toggleAvailability = remember(onToggleAvailability, poll) {
            PollToggleAvailability(onToggleAvailability, poll)
        }
        val closePoll = remember(onClosePoll, poll) { PollClosePoll(onClosePoll, poll) }
        val deletePoll = remember(onDeletePoll, poll) { PollDeletePoll(onDeletePoll, poll) }
        val patchOptionTime = remember(onPatchOptionTime, poll) {
            PollPatchOptionTime(onPatchOptionTime, poll)
        }
        val convertPoll = remember(poll) { PollConvertPoll(poll, convertPollDelegate) }
        PollCard(
            poll = poll,
            currentMemberId = currentMemberId,
            onToggleAvailability = toggleAvailability,
            onClosePoll = closePoll,
            onDeletePoll = deletePoll,
            onPatchOptionTime = patchOptionTime,
            convertPoll = convertPoll,
            highlight = highlight,
        )
    }
}
