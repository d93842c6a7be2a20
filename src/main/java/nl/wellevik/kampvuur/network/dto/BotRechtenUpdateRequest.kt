/*
 * Serializable request body that carries the rechten as a plain list of strings.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable data class BotRechtenUpdateRequest(val rechten: List<String>)
