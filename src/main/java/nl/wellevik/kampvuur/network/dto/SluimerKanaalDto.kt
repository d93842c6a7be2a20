/*
 * Holds one channel's id, name and tot, mapping snake_case JSON keys onto camelCase properties.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SluimerKanaalDto(
    @SerialName("channel_id") val channelId: Int,
    @SerialName("channel_name") val channelName: String,
    val tot: String,
)
