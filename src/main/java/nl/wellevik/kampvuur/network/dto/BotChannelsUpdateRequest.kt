/*
 * Serializable holder of an integer list whose serialized field name is channel_ids rather than
 * channelIds.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BotChannelsUpdateRequest(
    @SerialName("channel_ids")
    val channelIds: List<Int>
)
