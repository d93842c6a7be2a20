/*
 * Serializes to a JSON object with one body string field.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatEditRequest(
    val body: String,
)
