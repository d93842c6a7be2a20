/*
 * Binds one event to onOpenEvent so a call with no arguments opens that event.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventDto

internal class OpenEventAction(
    private val onOpenEvent: (EventDto) -> Unit,
    private val event: EventDto
) : () -> Unit {
    override fun invoke() {
        onOpenEvent(event)
    }
}
