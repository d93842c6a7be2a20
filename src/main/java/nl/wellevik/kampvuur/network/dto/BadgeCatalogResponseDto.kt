/*
 * Carries the badge catalog decoded from JSON, split into static badges and LAN event badges, plus
 * a count read as sent.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to empty lists and a zero count.
 */
@Serializable
data class BadgeCatalogResponseDto(
    @SerialName("static_badges") val staticBadges: List<CatalogBadgeDto> = emptyList(),
    @SerialName("lan_events") val lanEvents: List<CatalogBadgeDto> = emptyList(),
    @SerialName("total_count") val totalCount: Int = 0,
)
