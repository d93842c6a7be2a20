/*
 * Holds an uren integer and a label string; the JSON keys match the property names.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SluimerOptieDto(
    val uren: Int,
    val label: String,
)
