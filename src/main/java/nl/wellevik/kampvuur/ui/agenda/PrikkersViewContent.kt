/*
 * Renders each closed poll as a PollCard stacked in one column, sharing the convertPoll state so
 * any card can start a conversion.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.network.dto.DatePollDto

// Closed polls are shown read-only; only converting a poll to an event stays active.
@Composable
private fun PrikkersViewContent(
    closedPolls: List<DatePollDto>,
    highlightPollId: Int?,
    currentMemberId: Int,
    convertPoll: MutableState<DatePollDto?>,
) {
    Column {
        // Cards appear in the order of closedPolls; an empty list renders an empty column.
        for (dto in closedPolls) {
            // With a null highlightPollId no card is highlighted.
            val pollId  = dto.id
            // The remembered no-op lambdas stay the same across recompositions, and keying the
            // convert lambda on dto means it captures the current poll.
            PollCard(
                poll            = dto,
                currentMemberId = currentMemberId,
                onToggleAvailability = remember { { _: Int, _: Boolean -> } },
                onClosePoll          = remember { {} },
                onDeletePoll         = remember { {} },
                onPatchOptionTime    = remember { { _: Int, _: String, _: String -> } },
                onConvertToEvent     = remember(dto) { { openConvert(convertPoll, dto) } },
                isClosed        = true,
                isHighlighted   = highlightPollId != null && pollId == highlightPollId,
            )
        }
    }
}
