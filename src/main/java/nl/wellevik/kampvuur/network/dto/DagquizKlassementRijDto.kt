package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Un rij del klassement de la dagquiz. */
@Serializable
data class DagquizKlassementRijDto(
    val plek: Int,
    @SerialName("member_id") val memberId: Int,
    val naam: String,
    val punten: Int,
    val goed: Int,
    val seconden: Double,
    val dagen: Int,
    @SerialName("foutloze_dagen") val foutlozeDagen: Int,
)
