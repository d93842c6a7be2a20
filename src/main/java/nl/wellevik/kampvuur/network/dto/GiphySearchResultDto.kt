/*
 * Decodes one Giphy result with kotlinx.serialization; SerialName maps the JSON keys giphy_id and
 * preview_url onto camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GiphySearchResultDto(
    @SerialName("giphy_id") val giphyId: String,
    val title: String,
    @SerialName("preview_url") val previewUrl: String,
)
