/*
 * Serializable JSON body for changing a member's preferences, with each Kotlin property mapped by
 * @SerialName to a snake_case key.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so a caller can construct it with only the
 * preferences it sets.
 */
@Serializable
data class MemberPreferencesUpdateRequest(
    @SerialName("announcements_enabled") val announcementsEnabled: Boolean? = null,
    @SerialName("name_color") val nameColor: Int? = null,
    @SerialName("f1_in_agenda") val f1InAgenda: Boolean? = null,
    @SerialName("gesprekken_sortering") val gesprekkenSortering: String? = null,
    @SerialName("share_read_receipts") val shareReadReceipts: Boolean? = null,
)
