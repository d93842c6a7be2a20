/*
 * Decoded response that carries the current streak length, read from the current_streak JSON key.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StreakExtendedDto(
    @SerialName("current_streak")
    val currentStreak: Int,
)
