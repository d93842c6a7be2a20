/*
 * Serializable holder for a list of tag strings; when the tags field is absent, decoding yields an
 * empty list.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TagsDto(val tags: List<String> = emptyList())
