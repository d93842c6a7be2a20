/*
 * Lists closed date polls as read-only PollCards, stacked top to bottom in the given order. The
 * only live action on each card is converting it, which writes that poll into the shared
 * convertPoll state. The vote, add-date, close and set-my-vote callbacks are empty.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import nl.wellevik.kampvuur.network.dto.DatePollDto

@Composable
internal fun ClosedPollsColumn(
    closedPolls: List<DatePollDto>,
    highlightPollId: Int?,
    currentMemberId: Int,
    convertPoll: MutableState<DatePollDto?>,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        for (poll in closedPolls) {
            // A null highlightPollId highlights no card. Otherwise only the card whose id matches
            // is highlighted.
            val highlight = highlightPollId != null && poll.id == highlightPollId
            // Opens the convert flow for this poll.
            val onConvert = remember(poll) {
                {
                    convertPoll.value = poll
                    Unit
                }
            }
            PollCard(
                poll = poll,
                currentMemberId = currentMemberId,
                onVoteTap = { _, _ -> },
                onAddDate = {},
                onClose = {},
                onSetMyVote = { _, _, _ -> },
                onConvert = onConvert,
                isClosed = true,
                highlight = highlight,
            )
        }
    }
}
