/*
 * Maps a JSON reference to another message; excerpt is required, a missing author_name becomes
 * null and a missing deleted becomes false.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReplyToDto(
    @SerialName("message_id") val messageId: Int,
    @SerialName("author_name") val authorName: String? = null,
    val excerpt: String,
    val deleted: Boolean = false,
)
