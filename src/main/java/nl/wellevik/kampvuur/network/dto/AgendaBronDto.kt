/*
 * Holds one agenda source as a kotlinx.serialization data class, mapping snake_case JSON keys onto
 * camelCase properties through SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only bron, label and uitleg lack defaults, so decoding fails when one is missing; any other
 * absent key decodes to false, null or an empty kalendernaam. Each "mogelijk" flag and its paired
 * flag are separate booleans, and nothing here links them.
 */
@Serializable
data class AgendaBronDto(
    val bron: String,
    /** weergavenaam */
    val label: String,
    val uitleg: String,
    val kalendernaam: String = "",
    /** of de gebruiker op deze bron geabonneerd is */
    val geabonneerd: Boolean = false,
    @SerialName("ics_url") val icsUrl: String? = null,
    @SerialName("webcal_url") val webcalUrl: String? = null,
    @SerialName("aangemaakt_op") val aangemaaktOp: String? = null,
    @SerialName("laatst_opgehaald_op") val laatstOpgehaaldOp: String? = null,
    @SerialName("laatste_client") val laatsteClient: String? = null,
    @SerialName("verjaardagen_erbij_mogelijk") val verjaardagenErbijMogelijk: Boolean = false,
    @SerialName("verjaardagen_erbij") val verjaardagenErbij: Boolean = false,
    @SerialName("f1_erbij_mogelijk") val f1ErbijMogelijk: Boolean = false,
    @SerialName("f1_erbij") val f1Erbij: Boolean = false,
)
