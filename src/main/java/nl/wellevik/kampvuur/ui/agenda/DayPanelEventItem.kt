/*
 * Renders one event row of a lazy list as an EventDayCard, picking the event by index and passing
 * along the shared member list.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.network.dto.EventDto

private class DayPanelEventItem(
    val items: List<EventDto>,
    val members: List<nl.wellevik.kampvuur.network.dto.MemberDto?>,
    val onOpenEvent: (EventDto) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val dto = items[index]
        EventDayCard(
            item = dto,
            members = members,
            onClick = { onOpenEvent(dto) },
        )
    }
}
