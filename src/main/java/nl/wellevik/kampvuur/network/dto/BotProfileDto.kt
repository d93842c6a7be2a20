package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A bot's public profile with its channels and commands.
 */
@Serializable
data class BotProfileDto(
    val id: Int,
    val name: String,
    val channels: List<BotChannelRefDto> = emptyList(),
    val commands: List<BotCommandDto> = emptyList(),
)
