/*
 * Holds one badge occurrence as two required strings, at and where, kept exactly as sent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BadgeOccurrenceDto(
    val at: String,
    val where: String,
)
