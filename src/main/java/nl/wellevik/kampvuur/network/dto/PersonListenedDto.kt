/*
 * Carries a person's name and total listening seconds, decoded from JSON.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are required in JSON; total_seconds_listened is the key for totalSecondsListened.
 */
@Serializable
data class PersonListenedDto(
    val name: String,
    @SerialName("total_seconds_listened")
    val totalSecondsListened: Int,
)
