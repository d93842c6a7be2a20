/*
 * Serializable pair of required strings, key and label; decoding fails if either is missing.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensKeuzeDto(
    val key: String,
    val label: String,
)
