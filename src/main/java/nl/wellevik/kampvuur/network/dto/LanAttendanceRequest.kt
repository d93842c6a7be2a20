/*
 * Request body holding a single attendance status string, which may be null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LanAttendanceRequest(
    val status: String?,
)
