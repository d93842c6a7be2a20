/*
 * Serializable patch payload with all six fields nullable; the two integer references use the JSON
 * keys event_id and lan_party_id.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumPatchIn(
    val naam: String?,
    val omschrijving: String?,
    val datum: String?,
    val besloten: Boolean?,
    @SerialName("event_id") val eventId: Int?,
    @SerialName("lan_party_id") val lanPartyId: Int?
)
