package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * An answer to an event; a null status is sent as null and clears the answer.
 */
@Serializable
data class EventRsvpRequest(
    val status: String?,
)
