/*
 * Maps a JSON payload of two nested objects and three integer counters into one Kotlin data class
 * via kotlinx.serialization.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode as defaults (wip_limiet becomes 3) instead
 * of failing.
 */
@Serializable
data class WensOverzichtOut(
    val blokken: WensOverzichtBlokkenDto = WensOverzichtBlokkenDto(),
    val tegoed: WensTegoedDto = WensTegoedDto(),
    @SerialName("wip_limiet") val wipLimiet: Int = 3,
    @SerialName("wip_bezet") val wipBezet: Int = 0,
    @SerialName("nieuw_sinds_bezoek") val nieuwSindsBezoek: Int = 0,
)
