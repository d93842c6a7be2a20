package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * startsAt and endsAt default to null, and a null field is not sent.
 */
@Serializable
data class QuietHoursUpdateRequest(
    val enabled: Boolean,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
)
