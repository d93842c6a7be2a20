package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Body voor het aan- of afmelden bij een kanaal.
 */
@Serializable
data class ChannelLidmaatschapRequest(
    val lid: Boolean,
)
