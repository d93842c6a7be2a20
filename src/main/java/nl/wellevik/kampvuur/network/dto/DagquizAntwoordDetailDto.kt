/*
 * Serializable detail record; SerialName pins the snake_case JSON keys, so the Kotlin properties
 * can be renamed without changing the wire format.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DagquizAntwoordDetailDto(
    val niveau: String,
    val vraag: String,
    @SerialName("juiste_antwoord") val juisteAntwoord: String,
    val correct: Boolean,
    val punten: Int,
    @SerialName("vraag_id") val vraagId: Int,
)
