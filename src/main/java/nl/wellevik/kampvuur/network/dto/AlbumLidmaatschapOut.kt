/*
 * Serializable membership flag plus member count; the count maps from the JSON key aantal_leden.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlbumLidmaatschapOut(
    val lid: Boolean,
    @SerialName("aantal_leden") val aantalLeden: Int
)
