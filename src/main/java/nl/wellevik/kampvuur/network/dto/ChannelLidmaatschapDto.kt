package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lidmaatschapstatus van een kanaal, samen met het aantal leden.
 */
@Serializable
data class ChannelLidmaatschapDto(
    val lid: Boolean,
    @SerialName("aantal_leden") val aantalLeden: Int,
)
