/*
 * Serializable album input in which only the name is required; the other fields fall back to their
 * defaults when absent, and both ids use snake_case JSON keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumIn(
    val naam: String,
    val omschrijving: String? = null,
    val datum: String? = null,
    val besloten: Boolean = false,
    @SerialName("event_id") val eventId: Int? = null,
    @SerialName("lan_party_id") val lanPartyId: Int? = null,
)
