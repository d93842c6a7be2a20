/*
 * Decoded reply to one submitted quiz answer; SerialName maps the snake_case JSON keys onto these
 * properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only volgend_niveau may be missing from the JSON; it then decodes as null.
 */
@Serializable
data class DagquizAntwoordResultDto(
    val correct: Boolean,
    @SerialName("juiste_index") val juisteIndex: Int,
    @SerialName("juiste_antwoord") val juisteAntwoord: String,
    val punten: Int,
    val seconden: Double,
    @SerialName("volgend_niveau") val volgendNiveau: String? = null,
    val afgerond: Boolean,
)
