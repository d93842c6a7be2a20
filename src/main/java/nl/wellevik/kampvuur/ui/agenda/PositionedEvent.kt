/*
 * Holds an event together with its start and end minutes, lane and lane count.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventDto

data class PositionedEvent(
    val event: EventDto,
    val startMinutes: Int,
    val endMinutes: Int,
    val lane: Int,
    val laneCount: Int,
)
