package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Own quiet hours, with the server's default window.
 */
@Serializable
data class QuietHoursDto(
    val enabled: Boolean = false,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    val defaults: QuietHoursDefaultsDto? = null,
)
