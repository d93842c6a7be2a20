/*
 * Holds a bot record together with its token string for serialization.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BotCreated(val bot: BotOut, val token: String)
