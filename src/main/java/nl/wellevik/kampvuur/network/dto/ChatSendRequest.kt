/*
 * Defines the chat-send request body, which kotlinx.serialization writes with snake_case keys for
 * the optional references.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only body is required; the three IDs default to null and linkPreview defaults to true.
 */
@Serializable
data class ChatSendRequest(
    val body: String,
    @SerialName("attachment_id") val attachmentId: Int? = null,
    @SerialName("reply_to_message_id") val replyToMessageId: Int? = null,
    @SerialName("shared_track_id") val sharedTrackId: Int? = null,
    @SerialName("link_preview") val linkPreview: Boolean = true,
)
