package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Eén "voorproefje".
 */
@Serializable
data class VoorproefjeDto(
    /** Tekst van het voorproefje. */
    val tekst: String,
    /** Weergavenaam van de afzender van dit voorproefje. */
    @SerialName("afzender_naam") val afzenderNaam: String? = null,
    /** Member-id van de afzender van dit voorproefje, indien bekend. */
    @SerialName("afzender_member_id") val afzenderMemberId: Int? = null,
)
