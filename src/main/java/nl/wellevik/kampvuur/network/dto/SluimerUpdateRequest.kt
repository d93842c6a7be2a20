/*
 * Serializable body with one uren integer, written under the JSON key uren.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SluimerUpdateRequest(
    val uren: Int,
)
