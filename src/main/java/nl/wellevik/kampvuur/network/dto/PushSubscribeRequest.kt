package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Registers this device's push endpoint (values from PushPlatform and PushEnvironment).
 */
@Serializable
data class PushSubscribeRequest(
    val platform: String,
    val environment: String,
    val endpoint: String,
)
