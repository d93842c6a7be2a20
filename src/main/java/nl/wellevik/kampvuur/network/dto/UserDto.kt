package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * The author of a chat message.
 */
@Serializable
data class UserDto(
    val id: Int,
    val name: String,
)
