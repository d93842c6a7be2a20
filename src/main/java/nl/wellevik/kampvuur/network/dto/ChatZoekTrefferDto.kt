package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Eén hit bij zoeken in de chat. */
@Serializable
data class ChatZoekTrefferDto(
    @SerialName("message_id") val messageId: Int,
    @SerialName("channel_id") val channelId: Int,
    @SerialName("channel_name") val channelName: String,
    @SerialName("member_id") val memberId: Int? = null,
    @SerialName("member_name") val memberName: String? = null,
    @SerialName("bot_name") val botName: String? = null,
    @SerialName("created_at") val createdAt: String,
    val fragment: String = "",
    val markeringen: List<List<Int>> = emptyList(),
    val waarom: String,
    val aanleiding: String? = null,
    val attachment: AttachmentDto? = null,
)
