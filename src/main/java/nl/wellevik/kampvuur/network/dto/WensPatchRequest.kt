package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Changes a wish; every field is sent.
 */
@Serializable
data class WensPatchRequest(
    val soort: String,
    val titel: String,
    val omschrijving: String,
    val ernst: String?,
    val onderdeel: String?,
    val platforms: List<String>,
)
