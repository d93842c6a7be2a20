/*
 * Serializable request body whose only field is the boolean enabled flag.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityCounterToggleRequest(val enabled: Boolean)
