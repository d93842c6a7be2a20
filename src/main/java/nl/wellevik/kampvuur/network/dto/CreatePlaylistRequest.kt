/*
 * Serializable request body with one field, sent under JSON key name.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePlaylistRequest(val name: String)
