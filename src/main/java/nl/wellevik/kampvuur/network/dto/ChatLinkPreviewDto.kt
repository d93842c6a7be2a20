/*
 * Holds a chat link preview decoded by kotlinx.serialization; the snake_case keys map to siteName
 * and imageUrl.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only url and host are required; any omitted optional field decodes as null.
 */
@Serializable
data class ChatLinkPreviewDto(
    val url: String,
    val host: String,
    val title: String? = null,
    val description: String? = null,
    @SerialName("site_name") val siteName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
)
