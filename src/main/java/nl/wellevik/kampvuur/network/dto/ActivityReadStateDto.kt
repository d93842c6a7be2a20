/*
 * Holds read state decoded from snake_case JSON keys; every field has a default, so absent keys
 * still decode.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActivityReadStateDto(
    @SerialName("last_read_at") val lastReadAt: String? = null,
    @SerialName("counter_enabled") val counterEnabled: Boolean = true,
    @SerialName("unread_count") val unreadCount: Int = 0,
)
