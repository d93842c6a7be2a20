/*
 * Serializes a room's playback state to JSON with snake_case keys; a null trackId is allowed,
 * while position and playing flag are always required.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomStateRequest(
    @SerialName("track_id") val trackId: Int?,
    @SerialName("position_seconds") val positionSeconds: Int,
    @SerialName("is_playing") val isPlaying: Boolean,
)
