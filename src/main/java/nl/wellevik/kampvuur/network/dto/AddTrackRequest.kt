/*
 * Request body with a required youtube_url; callers may omit isLanFragment, which defaults to
 * false.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddTrackRequest(
    @SerialName("youtube_url") val youtubeUrl: String,
    @SerialName("is_lan_fragment") val isLanFragment: Boolean = false,
)
