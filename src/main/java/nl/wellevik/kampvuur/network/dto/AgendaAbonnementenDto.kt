package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * The calendar sources that can be subscribed to.
 */
@Serializable
data class AgendaAbonnementenDto(
    val bronnen: List<AgendaBronDto> = emptyList(),
)
