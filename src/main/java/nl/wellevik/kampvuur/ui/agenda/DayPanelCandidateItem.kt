/*
 * Renders one candidate poll row of a lazy list as a CandidateDayCard, picking the poll by its
 * index.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.DatePollDto

private class DayPanelCandidateItem(
    val items: List<DatePollDto>,
    val date: LocalDate,
    val onOpenPrikkers: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws, so indices must come from this same list.
        val dto = items[index]
        CandidateDayCard(
            poll = dto,
            date = date,
            onClick = onOpenPrikkers,
        )
    }
}
