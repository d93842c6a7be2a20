/*
 * Holds one shared chat item decoded from snake_case JSON keys by kotlinx.serialization, with
 * optional sender, attachment and link details.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only messageId, channelId and createdAt lack defaults, so decoding fails if any is absent;
 * missing optional keys become null, and a missing fragment takes its default.
 */
@Serializable
data class ChatGedeeldItemDto(
    @SerialName("message_id") val messageId: Int,
    @SerialName("channel_id") val channelId: Int,
    @SerialName("member_id") val memberId: Int? = null,
    @SerialName("member_name") val memberName: String? = null,
    @SerialName("bot_name") val botName: String? = null,
    @SerialName("created_at") val createdAt: String,
    val attachment: AttachmentDto? = null,
    val url: String? = null,
    @SerialName("link_titel") val linkTitel: String? = null,
    @SerialName("link_site") val linkSite: String? = null,
    val fragment: String = "",
)
