/*
 * Holds one quiz question as kotlinx.serialization reads or writes it; two properties use
 * snake_case JSON keys, the others use their own names.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DagquizVraagDto(
    val niveau: String,
    val vraag: String,
    val opties: List<String>,
    @SerialName("vraag_id") val vraagId: Int,
    val gestart: Boolean,
    @SerialName("seconden_bezig") val secondenBezig: Double,
    val basispunten: Int,
    val inzet: Boolean,
)
