package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A kind of notification: its key, label, whether it is on by default and whether its subscribers are shown.
 */
@Serializable
data class NotificationSoortDto(
    val key: String,
    val label: String,
    val standaard: Boolean = false,
    @SerialName("abonnees_zichtbaar") val abonneesZichtbaar: Boolean = false,
)
