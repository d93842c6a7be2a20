/*
 * Decodes an object with an Int id and a name; both fields are required.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDisplayNameResponse(
    val id: Int,
    val name: String,
)
