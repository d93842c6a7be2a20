/*
 * Serializable request body carrying only a favourite flag, sent as favoriet.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GesprekFavorietRequest(val favoriet: Boolean)
