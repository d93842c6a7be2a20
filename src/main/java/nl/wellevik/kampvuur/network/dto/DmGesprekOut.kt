/*
 * A kotlinx.serialization data class that maps snake_case JSON keys onto these properties through
 * @SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only member_id is required; any other key missing from the input takes the default given here.
 */
@Serializable
data class DmGesprekOut(
    @SerialName("member_id") val memberId: Int,
    @SerialName("laatste_bericht_op") val laatsteBerichtOp: String? = null,
    val ongelezen: Int = 0,
    @SerialName("laatst_gelezen_bericht_id") val laatstGelezenBerichtId: Int? = null,
    val gedempt: Boolean = false,
    @SerialName("laatste_bericht") val laatsteBericht: DmBerichtOut? = null,
)
