package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * A reaction to a wish.
 */
@Serializable
data class WensReactieRequest(
    val tekst: String,
)
