package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An uploaded chat attachment. kind is "image", "gif", "sticker" or "video"; anything else is a file.
 */
@Serializable
data class AttachmentDto(
    val id: Int,
    val kind: String,
    val url: String,
    @SerialName("original_name") val originalName: String,
    @SerialName("size_bytes") val sizeBytes: Long,
)
