package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

/**
 * Per-user push-voorkeuren: meta over welke soorten er bestaan plus de huidige keuze.
 * Ontbrekende velden vallen terug op een lege lijst of map.
 */
@Serializable
data class AccountNotificationsDto(
    val soorten: List<NotificationSoortDto> = emptyList(),
    val voorkeuren: Map<String, Boolean> = emptyMap()
)
