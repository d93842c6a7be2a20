package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reaction to a wish.
 */
@Serializable
data class WensReactieDto(
    val id: Int,
    val tekst: String,
    @SerialName("door_naam") val doorNaam: String? = null,
    @SerialName("created_at") val createdAt: String,
)
