package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Count and mine carry no defaults, so a payload missing either fails to decode.
 */
@Serializable
data class ReactionInfoDto(
    val count: Int,
    val mine: Boolean,
    // Names of the users who reacted; defaults to empty when the field is
    // missing from the payload.
    val names: List<String> = emptyList(),
)
