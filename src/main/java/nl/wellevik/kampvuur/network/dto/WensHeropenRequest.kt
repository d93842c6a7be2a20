/*
 * Serializable request body with one required string; decoding fails without toelichting, since it
 * has no default.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WensHeropenRequest(
    val toelichting: String,
)
