package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-member app preferences. Every field is optional and defaults to null.
 */
@Serializable
data class MemberPreferencesDto(
    @SerialName("announcements_enabled") val announcementsEnabled: Boolean? = null,
    @SerialName("share_photo_location") val sharePhotoLocation: Boolean? = null,
    @SerialName("share_online_status") val shareOnlineStatus: Boolean? = null,
    @SerialName("name_color") val nameColor: Int? = null,
    @SerialName("f1_in_agenda") val f1InAgenda: Boolean? = null,
    @SerialName("gesprekken_sortering") val gesprekkenSortering: String? = null,
    @SerialName("share_read_receipts") val shareReadReceipts: Boolean? = null,
)
