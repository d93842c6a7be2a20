/*
 * Serializable holder of one string, serialized under the field name name.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BotCreateRequest(val name: String)
