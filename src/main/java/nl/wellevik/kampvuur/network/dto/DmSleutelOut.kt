/*
 * Serializable key record that maps snake_case JSON fields; timestamps stay as raw strings, and a
 * missing vervangen_op decodes as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DmSleutelOut(
    @SerialName("member_id") val memberId: Int,
    val versie: Int,
    @SerialName("publieke_sleutel") val publiekeSleutel: String,
    @SerialName("aangemaakt_op") val aangemaaktOp: String,
    @SerialName("vervangen_op") val vervangenOp: String? = null,
)
