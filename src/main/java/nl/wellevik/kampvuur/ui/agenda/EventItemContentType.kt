/*
 * Wraps a per-event content-type function so it can be called by list index, applying contentType
 * to items[index].
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventDto

internal class EventItemContentType(
    private val contentType: (EventDto) -> Any?,
    private val items: List<EventDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
