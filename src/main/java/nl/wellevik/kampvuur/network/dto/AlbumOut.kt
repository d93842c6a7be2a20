/*
 * Holds one album record for JSON conversion with kotlinx.serialization, where SerialName maps
 * snake_case keys onto camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for properties with defaults may be missing from the input (counts become 0, lid false, the
 * rest null), but any property without a default must be present or decoding fails with a
 * SerializationException.
 */
@Serializable
data class AlbumOut(
    val id: Int,
    val naam: String,
    val omschrijving: String? = null,
    val datum: String? = null,
    val besloten: Boolean,
    @SerialName("aangemaakt_door_member_id") val aangemaaktDoorMemberId: Int,
    @SerialName("aangemaakt_door_naam") val aangemaaktDoorNaam: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("event_id") val eventId: Int? = null,
    @SerialName("lan_party_id") val lanPartyId: Int? = null,
    @SerialName("koppeling_naam") val koppelingNaam: String? = null,
    @SerialName("aantal_fotos") val aantalFotos: Int = 0,
    @SerialName("aantal_leden") val aantalLeden: Int = 0,
    val lid: Boolean = false,
    @SerialName("omslag_url") val omslagUrl: String? = null,
)
