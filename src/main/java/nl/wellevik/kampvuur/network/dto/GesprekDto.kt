/*
 * Serializable model nesting optional ChannelDto and DmGesprekOut values.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields lack defaults, so their keys stay required under default settings.
 */
@Serializable
data class GesprekDto(
    val soort: String,
    val favoriet: Boolean,
    @SerialName("laatste_bericht_op") val laatsteBerichtOp: String?,
    val ongelezen: Int,
    val kanaal: ChannelDto?,
    val dm: DmGesprekOut?,
)
