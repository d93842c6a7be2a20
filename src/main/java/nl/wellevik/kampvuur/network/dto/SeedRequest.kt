package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/** Request body met een `seed`. */
@Serializable
data class SeedRequest(val seed: Long)
