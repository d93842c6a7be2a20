/*
 * Serializable wrapper carrying a single revisie string through kotlinx serialization.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class TagRevisionDto(val revisie: String)
