package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Turns an extra (birthdays, F1) in a calendar subscription on or off.
 */
@Serializable
data class AgendaVinkjeRequest(
    val aan: Boolean,
)
