/*
 * Serializable entry that maps snake_case serialized keys to camelCase fields; only thumbnailUrl
 * may be absent or null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnThisDayEntryDto(
    val id: Int,
    val title: String,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_name") val addedByName: String,
    @SerialName("years_ago") val yearsAgo: Int,
    val status: String,
)
