/*
 * Holds one poll as decoded from JSON by kotlinx.serialization, mapping the snake_case keys onto
 * Kotlin properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, question, either creator field or createdAt is absent, since only these
 * have no default. Every other key may be missing: channel, message and time fields become null,
 * flags false, counts zero, and options and myOptionIds empty lists. Timestamps stay unparsed
 * strings.
 */
@Serializable
data class PollDto(
    val id: Int,
    val question: String,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("channel_id") val channelId: Int? = null,
    @SerialName("channel_name") val channelName: String? = null,
    @SerialName("message_id") val messageId: Int? = null,
    val options: List<PollOptionDto> = emptyList(),
    val multiple: Boolean = false,
    val anonymous: Boolean = false,
    @SerialName("closes_at") val closesAt: String? = null,
    @SerialName("closed_at") val closedAt: String? = null,
    @SerialName("is_closed") val isClosed: Boolean = false,
    @SerialName("total_voters") val totalVoters: Int = 0,
    @SerialName("member_count") val memberCount: Int = 0,
    @SerialName("my_option_ids") val myOptionIds: List<Int> = emptyList(),
)
