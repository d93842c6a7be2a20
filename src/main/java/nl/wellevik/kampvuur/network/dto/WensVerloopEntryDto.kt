package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Een stap in het verloop van een wens: overgang van `vanStatus` naar `naarStatus`. */
@Serializable
data class WensVerloopEntryDto(
    @SerialName("van_status") val vanStatus: String? = null,
    @SerialName("naar_status") val naarStatus: String,
    @SerialName("naar_label") val naarLabel: String,
    @SerialName("door_naam") val doorNaam: String? = null,
    val notitie: String? = null,
    @SerialName("created_at") val createdAt: String,
)
