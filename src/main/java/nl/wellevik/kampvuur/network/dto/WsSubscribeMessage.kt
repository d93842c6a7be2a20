package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A WebSocket message carrying an action (see [WsAction]) for a topic.
 */
@Serializable
data class WsSubscribeMessage(
    val action: String,
    val topic: String,
)
