/*
 * Serializes to an object with one required string field, name.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDisplayNameRequest(val name: String)
