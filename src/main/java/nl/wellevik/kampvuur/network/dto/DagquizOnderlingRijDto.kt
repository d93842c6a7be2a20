package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Een rij voor de onderlinge dagquiz-vergelijking: de resultaten tegen één
 * andere deelnemer (`tegenId`/`tegenNaam`) binnen een [periode].
 */
@Serializable
data class DagquizOnderlingRijDto(
    @SerialName("tegen_id") val tegenId: Int,
    @SerialName("tegen_naam") val tegenNaam: String,
    val gewonnen: Int,
    val verloren: Int,
    val gelijk: Int,
    @SerialName("samen_gespeeld") val samenGespeeld: Int,
    val periode: String,
)
