/*
 * Serializable request body; gekozenIndex travels under JSON key gekozen_index, while niveau keeps
 * its own name.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DagquizAntwoordRequest(
    val niveau: String,
    @SerialName("gekozen_index") val gekozenIndex: Int,
)
