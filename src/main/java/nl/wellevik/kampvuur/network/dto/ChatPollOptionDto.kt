/*
 * Describes one poll option as kotlinx.serialization reads or writes it in JSON.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing count or voter fields decode as zero or empty lists.
 */
@Serializable
data class ChatPollOptionDto(
    val id: Int,
    val label: String,
    val count: Int = 0,
    @SerialName("voter_member_ids") val voterMemberIds: List<Int> = emptyList(),
    @SerialName("voter_names") val voterNames: List<String> = emptyList(),
)
