/*
 * Index-based adapter for a per-event key function: invoke returns key(items[index]).
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventDto

internal class EventItemKey(
    private val key: (EventDto) -> Any,
    private val items: List<EventDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
