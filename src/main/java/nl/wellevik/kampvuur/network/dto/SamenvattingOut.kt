package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Summary of what is unread in a channel, at the asked level.
 */
@Serializable
data class SamenvattingOut(
    val beschikbaar: Boolean,
    val nodig: Boolean,
    val ongelezen: Int = 0,
    val blokken: List<SamenvattingBlokOut> = emptyList(),
    val regel: String? = null,
    val niveau: Int,
    @SerialName("max_niveau") val maxNiveau: Int,
)
