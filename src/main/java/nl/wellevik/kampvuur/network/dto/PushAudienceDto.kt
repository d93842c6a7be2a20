package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How many devices an announcement reaches per platform, and how many have pushes turned off.
 */
@Serializable
data class PushAudienceDto(
    @SerialName("per_platform") val perPlatform: Map<String, Int> = emptyMap(),
    val uitgeschakeld: Int = 0,
)
