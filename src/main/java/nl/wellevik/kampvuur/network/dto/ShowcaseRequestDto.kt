/*
 * Request body carrying the badge keys as a JSON array under badge_keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShowcaseRequestDto(
    @SerialName("badge_keys") val badgeKeys: List<String>,
)
