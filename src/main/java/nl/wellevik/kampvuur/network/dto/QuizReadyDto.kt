/*
 * Serializable quiz readiness data: an ok flag and how many of the members are ready.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuizReadyDto(
    val ok: Boolean,
    @SerialName("ready_count") val readyCount: Int,
    @SerialName("member_count") val memberCount: Int,
)
