package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Where and with what token to join a voice channel.
 */
@Serializable
data class VoiceTokenDto(
    val url: String,
    val token: String,
)
