/*
 * Models a serializable error record of two strings and two integers, the integers read from
 * snake_case JSON keys.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WensWipVolFoutDto(
    val fout: String,
    @SerialName("wip_limiet") val wipLimiet: Int,
    @SerialName("wip_bezet") val wipBezet: Int,
    val melding: String,
)
