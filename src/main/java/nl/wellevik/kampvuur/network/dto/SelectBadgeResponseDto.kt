package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/** Response met de geselecteerde badge of `null`. */
@Serializable
data class SelectBadgeResponseDto(val selected: String?)
