/*
 * Kotlinx-serializable record carrying a key plus its label and uitleg strings.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BotRechtDto(val key: String, val label: String, val uitleg: String)
