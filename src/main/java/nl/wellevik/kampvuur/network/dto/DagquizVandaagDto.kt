/*
 * Holds one JSON object, decoded by kotlinx.serialization, as an immutable data class of counters,
 * flags, a level list, a points map and a nested streak object.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case keys map through SerialName; only volgend_niveau may be absent and then decodes to
 * null, while any other missing key makes decoding fail.
 */
@Serializable
data class DagquizVandaagDto(
    val datum: String,
    val nummer: Int,
    val gespeeld: Boolean,
    val afgerond: Boolean,
    @SerialName("volgend_niveau") val volgendNiveau: String? = null,
    val niveaus: List<String>,
    val basispunten: Map<String, Int>,
    @SerialName("aftelling_seconden") val aftellingSeconden: Int,
    @SerialName("inzet_niveau") val inzetNiveau: String,
    @SerialName("inzet_factor") val inzetFactor: Int,
    val streak: DagquizStreakDto,
    @SerialName("spelers_vandaag") val spelersVandaag: Int,
)
