package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * An announcement pushed to the chosen platforms.
 */
@Serializable
data class AnnounceRequest(
    val title: String,
    val body: String,
    val platforms: List<String>,
)
