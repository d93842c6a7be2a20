package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Turns a channel's spoiler guard on or off.
 */
@Serializable
data class SpoilerwachtActiefRequest(
    val actief: Boolean,
)
