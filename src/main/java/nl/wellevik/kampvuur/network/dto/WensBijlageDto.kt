package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An attachment of a wish.
 */
@Serializable
data class WensBijlageDto(
    val id: Int,
    val url: String,
    @SerialName("originele_naam") val origineleNaam: String? = null,
    val bytes: Long,
    /** "afbeelding", "video" of "bestand": zie [nl.wellevik.kampvuur.ui.wensen.wensBijlagePresentatie]. */
    val soort: String = "bestand",
)
