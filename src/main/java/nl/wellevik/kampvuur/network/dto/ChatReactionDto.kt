/*
 * Serializable summary of one emoji reaction, holding its count and mine flag.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatReactionDto(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
    @SerialName("member_names")
    val memberNames: List<String> = emptyList(),
)
