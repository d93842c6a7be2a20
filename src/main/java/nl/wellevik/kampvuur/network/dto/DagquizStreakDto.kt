/*
 * Carries counters, flags and an optional day string decoded by kotlinx.serialization, with
 * snake_case JSON keys mapped to camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only laatsteDag has a default (null), so it may be absent from the JSON; every other key must be
 * present to decode.
 */
@Serializable
data class DagquizStreakDto(
    val dagen: Int,
    val langste: Int,
    val houtblokken: Int,
    @SerialName("dagen_tot_houtblok") val dagenTotHoutblok: Int,
    val actief: Boolean,
    @SerialName("laatste_dag") val laatsteDag: String? = null,
    @SerialName("vandaag_gespeeld") val vandaagGespeeld: Boolean,
)
