package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The blocks of the wish overview; each is empty when absent.
 */
@Serializable
data class WensOverzichtBlokkenDto(
    @SerialName("in_aanbouw") val inAanbouw: List<WensOut> = emptyList(),
    @SerialName("op_de_lijst") val opDeLijst: List<WensOut> = emptyList(),
    @SerialName("open_op_stem") val openOpStem: List<WensOut> = emptyList(),
    @SerialName("recent_live") val recentLive: List<WensOut> = emptyList(),
)
