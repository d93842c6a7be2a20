/*
 * Serializable pairing of a name with an integer count.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PersonCountDto(
    val name: String,
    val count: Int,
)
