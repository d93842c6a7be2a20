/*
 * Serializable value and label pair; toelichting and onomkeerbaar may be omitted when decoding,
 * defaulting to null and false.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class KeuzeOptieDto(
    val waarde: String,
    val label: String,
    val toelichting: String? = null,
    val onomkeerbaar: Boolean = false,
)
