/*
 * Immutable state for the account notifications screen. The defaults describe a loading state with
 * no kinds, no preferences, no saving keys and no error.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import nl.wellevik.kampvuur.network.dto.NotificationSoortDto

data class AccountNotificationsUiState(
    val isLoading: Boolean = true,
    val soorten: List<NotificationSoortDto> = emptyList(),
    val voorkeuren: Map<String, Boolean> = emptyMap(),
    val savingKeys: Set<String> = emptySet(),
    val error: String? = null,
)
