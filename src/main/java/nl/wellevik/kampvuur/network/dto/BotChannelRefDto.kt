/*
 * Serializable pair of an integer id and a name, both required when decoding.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BotChannelRefDto(val id: Int, val name: String)
