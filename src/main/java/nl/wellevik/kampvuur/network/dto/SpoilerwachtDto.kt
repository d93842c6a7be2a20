package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A channel's spoiler guard: its state, a summary, the next session and an explanation.
 */
@Serializable
data class SpoilerwachtDto(
    val stand: SpoilerwachtStandDto,
    val samenvatting: String? = null,
    val volgende: SpoilerwachtSessieDto? = null,
    val uitleg: String? = null,
)
