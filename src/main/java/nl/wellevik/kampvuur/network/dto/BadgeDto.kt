/*
 * Pairs a badge's emoji with its label; both keys must be present when decoding.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BadgeDto(
    val emoji: String,
    val label: String,
)
