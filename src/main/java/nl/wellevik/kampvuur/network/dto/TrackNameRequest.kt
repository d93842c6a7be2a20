/*
 * Carries an optional title, artist and reset_to_raw flag for a track name request; each defaults
 * to null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackNameRequest(
    val title: String? = null,
    val artist: String? = null,
    @SerialName("reset_to_raw") val resetToRaw: Boolean? = null,
)
