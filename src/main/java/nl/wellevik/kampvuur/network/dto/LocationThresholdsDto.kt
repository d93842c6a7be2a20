/*
 * Holds location thresholds decoded from JSON with snake_case keys, every one of them optional.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing moved_meters key decodes to 50.0, while the four seconds keys decode to null when
 * absent.
 */
@Serializable
data class LocationThresholdsDto(
    @SerialName("moved_meters")
    val movedMeters: Double = 50.0,
    @SerialName("stale_after_seconds")
    val staleAfterSeconds: Long? = null,
    @SerialName("map_closed_after_seconds")
    val mapClosedAfterSeconds: Long? = null,
    @SerialName("silence_warning_after_seconds")
    val silenceWarningAfterSeconds: Long? = null,
    @SerialName("silence_off_after_seconds")
    val silenceOffAfterSeconds: Long? = null,
)
