/*
 * Request body holding one emoji string, serialized under the key emoji.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatReactionRequest(val emoji: String)
