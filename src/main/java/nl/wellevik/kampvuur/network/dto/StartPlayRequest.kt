/*
 * Request body that names the track to start, sent under the JSON key track_id.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartPlayRequest(
    @SerialName("track_id")
    val trackId: Int,
)
