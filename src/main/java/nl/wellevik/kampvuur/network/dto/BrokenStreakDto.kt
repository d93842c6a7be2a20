/*
 * Serializable payload whose single Int property is named previous_streak when serialized.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BrokenStreakDto(
    @SerialName("previous_streak") val previousStreak: Int,
)
