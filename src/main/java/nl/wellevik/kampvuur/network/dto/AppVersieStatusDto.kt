/*
 * A kotlinx-serializable payload in which only status is required. Every other field is nullable
 * with a null default, so JSON that lacks those keys still decodes.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersieStatusDto(
    val status: String,
    @SerialName("minimum_versie") val minimumVersie: String? = null,
    @SerialName("laatste_versie") val laatsteVersie: String? = null,
    @SerialName("store_url") val storeUrl: String? = null,
    val notitie: String? = null,
    @SerialName("client_versie") val clientVersie: String? = null,
    val titel: String? = null,
    val tekst: String? = null,
)
