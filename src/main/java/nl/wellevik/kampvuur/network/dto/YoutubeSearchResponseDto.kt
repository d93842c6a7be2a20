/*
 * Describes a serialized search response with the zoekterm, an Int read from the JSON key
 * zoekopdrachten_over, and result items.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If resultaten is missing, it decodes to an empty list, but zoekterm and zoekopdrachten_over must
 * be present.
 */
@Serializable
data class YoutubeSearchResponseDto(
    val zoekterm: String,
    @SerialName("zoekopdrachten_over") val zoekopdrachtenOver: Int,
    val resultaten: List<YoutubeSearchResultDto> = emptyList(),
)
