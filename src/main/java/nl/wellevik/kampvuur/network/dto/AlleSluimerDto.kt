package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Snoozing all channels: the options, until when, and the channels snoozed on their own.
 */
@Serializable
data class AlleSluimerDto(
    val opties: List<SluimerOptieDto> = emptyList(),
    val tot: String? = null,
    val kanalen: List<SluimerKanaalDto> = emptyList(),
)
