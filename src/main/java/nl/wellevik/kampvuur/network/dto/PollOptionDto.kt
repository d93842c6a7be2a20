/*
 * Describes one poll option and its votes as decoded from JSON.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing count decodes as 0 and missing voter lists decode as empty lists.
 */
@Serializable
data class PollOptionDto(
    val id: Int,
    val label: String,
    val count: Int = 0,
    @SerialName("voter_member_ids") val voterMemberIds: List<Int> = emptyList(),
    @SerialName("voter_names") val voterNames: List<String> = emptyList(),
)
