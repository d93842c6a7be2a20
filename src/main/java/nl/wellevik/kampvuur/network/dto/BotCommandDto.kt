/*
 * Serializable holder of two strings, serialized under their own property names aanroep and
 * uitleg.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BotCommandDto(val aanroep: String, val uitleg: String)
