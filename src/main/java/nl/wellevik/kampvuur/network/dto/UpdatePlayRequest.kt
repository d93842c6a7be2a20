/*
 * Serializable request body with listened seconds, under JSON key seconds_listened, and a
 * completion flag.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdatePlayRequest(
    @SerialName("seconds_listened") val secondsListened: Int,
    val completed: Boolean
)
