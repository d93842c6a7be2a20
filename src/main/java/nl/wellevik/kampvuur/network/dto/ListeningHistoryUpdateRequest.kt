/*
 * Serializable body carrying only the enabled flag, without either list.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ListeningHistoryUpdateRequest(val enabled: Boolean)
