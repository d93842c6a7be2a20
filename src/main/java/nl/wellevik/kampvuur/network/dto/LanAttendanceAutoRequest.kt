/*
 * Serializable wrapper around one enabled flag, which has no default and so must always be
 * present.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LanAttendanceAutoRequest(
    val enabled: Boolean,
)
