package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A track shared in a chat message; artist may be absent.
 */
@Serializable
data class ChatSharedTrackDto(
    val title: String,
    val artist: String? = null,
)
