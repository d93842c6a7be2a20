package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-deelnemer scherpstel-instelling voor de dagquiz.
 */
@Serializable
data class DagquizScherpstellenDto(
    val niveau: String,
    @SerialName("seconden_tot_start") val secondenTotStart: Double,
    @SerialName("aftelling_seconden") val aftellingSeconden: Int,
    val inzet: Boolean,
)
