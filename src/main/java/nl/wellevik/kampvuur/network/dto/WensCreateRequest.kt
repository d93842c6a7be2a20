/*
 * Serializable request with three required strings; ernst, onderdeel, platforms and stem are
 * optional and default to null when left out.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensCreateRequest(
    val soort: String,
    val titel: String,
    val omschrijving: String,
    val ernst: String? = null,
    val onderdeel: String? = null,
    val platforms: List<String>? = null,
    val stem: Int? = null,
)
