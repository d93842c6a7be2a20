/*
 * Serializable request body for creating a game session, where gameType is sent under the JSON key
 * game_type.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameSessionCreateRequest(
    @SerialName("game_type") val gameType: String,
    val mode: String,
)
