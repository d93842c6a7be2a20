/*
 * Serializable response body that holds only one integer id field.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlayIdResponse(val id: Int)
