package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A chat poll with its options and vote counts. */
@Serializable
data class ChatPollDto(
    val id: Int,
    @SerialName("message_id") val messageId: Int,
    @SerialName("channel_id") val channelId: Int? = null,
    val options: List<ChatPollOptionDto> = emptyList(),
    val multiple: Boolean = false,
    val anonymous: Boolean = false,
    @SerialName("closes_at") val closesAt: String? = null,
    @SerialName("is_closed") val isClosed: Boolean = false,
    @SerialName("total_voters") val totalVoters: Int = 0,
    @SerialName("member_count") val memberCount: Int = 0,
    @SerialName("my_option_ids") val myOptionIds: List<Int> = emptyList(),
)
