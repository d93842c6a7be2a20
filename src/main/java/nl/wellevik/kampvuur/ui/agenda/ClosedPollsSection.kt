/*
 * Wraps the closed-poll list in an ExpandableSection whose title starts with the poll count. For
 * example, three polls give "3 gesloten datumprikkers", and an empty list still shows "0 gesloten
 * datumprikkers".
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.ui.stats.components.ExpandableSection

@Composable
private fun ClosedPollsSection(
    closedPolls: List<DatePollDto>,
    closedExpanded: MutableState<Boolean>,
    highlightPollId: Int?,
    currentMemberId: Int,
    convertPoll: MutableState<DatePollDto?>,
) {
    // The caller owns the expanded state through closedExpanded, and onToggle only flips it. The
    // convertPoll state is passed on unchanged to ClosedPollsColumn.
    ExpandableSection(
        title = "${closedPolls.size} gesloten datumprikkers",
        expanded = closedExpanded.value,
        onToggle = { closedExpanded.value = !closedExpanded.value },
        modifier = Modifier.padding(top = 12.dp),
        content = {
            ClosedPollsColumn(
                closedPolls = closedPolls,
                highlightPollId = highlightPollId,
                currentMemberId = currentMemberId,
                convertPoll = convertPoll,
            )
        },
    )
}
