package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Whether a private conversation is muted; both the request and the answer.
 */
@Serializable
data class DmDempingDto(
    val gedempt: Boolean,
)
