/*
 * Tag catalog response; a missing tags key decodes to an empty list.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagCatalogDto(
    val revisie: String,
    @SerialName("aantal_tags")
    val aantalTags: Int,
    val tags: List<TagCountDto> = emptyList(),
)
