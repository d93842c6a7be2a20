/*
 * Serializable result record that groups scores, timings, percentages, a nested streak object and
 * a list of per-answer detail objects, with several snake_case keys mapped onto camelCase
 * properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only inzetGelukt has a default (null), so it may be missing when decoding, while every other
 * field must be present.
 */
@Serializable
data class DagquizUitslagDto(
    val datum: String,
    val nummer: Int,
    val punten: Int,
    @SerialName("aantal_goed") val aantalGoed: Int,
    val seconden: Double,
    val vakjes: List<String>,
    val inzet: Boolean,
    @SerialName("inzet_gelukt") val inzetGelukt: Boolean? = null,
    val deelkaart: String,
    @SerialName("sneller_dan_procent") val snellerDanProcent: Int,
    @SerialName("beter_dan_procent") val beterDanProcent: Int,
    @SerialName("spelers_vandaag") val spelersVandaag: Int,
    val streak: DagquizStreakDto,
    val antwoorden: List<DagquizAntwoordDetailDto>,
)
