/*
 * Serializable list of the leden of one channel, identified by channel_id.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelLedenDto(
    @SerialName("channel_id") val channelId: Int,
    val leden: List<NotificationAbonneeDto> = emptyList(),
)
