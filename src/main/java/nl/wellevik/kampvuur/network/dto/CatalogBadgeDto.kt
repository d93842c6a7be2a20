/*
 * Decodes a badge from JSON; image_url maps to imageUrl, and missing image_url or description
 * become null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CatalogBadgeDto(
    val key: String,
    val emoji: String,
    val label: String,
    @SerialName("image_url") val imageUrl: String? = null,
    val description: String? = null,
)
