/*
 * Request body whose chosen poll option ids serialize under the key option_ids.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatPollVoteRequest(
    @SerialName("option_ids")
    val optionIds: List<Int>
)
