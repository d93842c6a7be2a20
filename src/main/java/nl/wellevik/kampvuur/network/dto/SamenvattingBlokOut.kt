/*
 * Maps one JSON block with string van and tot, message count under aantal_berichten, tekst and
 * klaar; no field may be missing or null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SamenvattingBlokOut(
    val van: String,
    val tot: String,
    @SerialName("aantal_berichten") val aantalBerichten: Int,
    val tekst: String,
    val klaar: Boolean,
)
