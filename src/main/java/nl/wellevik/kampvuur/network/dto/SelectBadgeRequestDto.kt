package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body met de gekozen badge; `badge_key` mag `null` zijn. */
@Serializable
data class SelectBadgeRequestDto(@SerialName("badge_key") val badgeKey: String?)
