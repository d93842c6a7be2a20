/*
 * Activity screen state, which starts loading, with no events, no error and the counter enabled.
 */
package nl.wellevik.kampvuur.ui.activity

import nl.wellevik.kampvuur.network.dto.ActivityEventDto

data class ActivityUiState(
    val isLoading: Boolean = true,
    val events: List<ActivityEventDto> = emptyList(),
    val counterEnabled: Boolean = true,
    val error: String? = null,
)
