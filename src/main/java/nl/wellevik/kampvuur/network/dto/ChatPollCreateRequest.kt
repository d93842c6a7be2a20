/*
 * Holds the fields sent to create a chat poll; kotlinx.serialization writes closesAt under the
 * JSON key closes_at.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatPollCreateRequest(
    val question: String,
    val options: List<String>,
    val multiple: Boolean = false,
    val anonymous: Boolean = false,
    @SerialName("closes_at") val closesAt: String? = null,
)
