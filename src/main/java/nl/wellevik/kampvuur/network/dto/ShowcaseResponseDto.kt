/*
 * Response body that decodes the showcase_keys JSON array; the field has no default, so the key
 * must be present.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShowcaseResponseDto(
    @SerialName("showcase_keys") val showcaseKeys: List<String>,
)
