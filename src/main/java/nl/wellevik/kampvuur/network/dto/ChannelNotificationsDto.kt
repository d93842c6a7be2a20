package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-channel notification state.
 */
@Serializable
data class ChannelNotificationsDto(
    @SerialName("channel_id") val channelId: Int,
    @SerialName("channel_name") val channelName: String,
    @SerialName("has_voice") val hasVoice: Boolean,
    val soorten: List<NotificationSoortDto> = emptyList(),
    val voorkeuren: Map<String, Boolean> = emptyMap(),
    /**
     * Sluimer-instelling van het kanaal, `null` als die ontbreekt.
     */
    val sluimer: ChannelSluimerDto? = null,
)
