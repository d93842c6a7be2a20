/*
 * Holds play statistics per game type, mapping snake_case serial names to properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only lastPlayedAt may be missing from input; it then decodes as null.
 */
@Serializable
data class GameStatsDto(
    @SerialName("game_type") val gameType: String,
    @SerialName("sessions_played") val sessionsPlayed: Int,
    @SerialName("player_count") val playerCount: Int,
    @SerialName("last_played_at") val lastPlayedAt: String? = null,
)
