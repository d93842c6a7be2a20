package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A target camper's location sharing state.
 *
 * `thresholds` is null when the server omits it.
 */
@Serializable
data class LocationStatusDto(
    val enabled: Boolean = false,
    val mode: LocationMode = LocationMode.NEVER,
    @SerialName("active_now") val activeNow: Boolean = false,
    val latitude: Double? = null,
    val longitude: Double? = null,
    // Timestamps as sent by the API.
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
    /** Human-readable label of the device the target last used, or null. */
    @SerialName("active_device_label") val activeDeviceLabel: String? = null,
    /** True when the target's device is the viewer's active device. */
    @SerialName("is_this_device") val isThisDevice: Boolean = true,
    /** Whether the viewer may see the target on the map. */
    @SerialName("can_view_map") val canViewMap: Boolean = true,
    /** Server-supplied reason why the map view is blocked. */
    @SerialName("view_blocked_reason") val viewBlockedReason: String? = null,
    /** Target is in standby. */
    val standby: Boolean = false,
    @SerialName("standby_until") val standbyUntil: String? = null,
    val thresholds: LocationThresholdsDto? = null,
)
