/*
 * Holds the LAN fragments screen state, starting as loading with no error and no fragments.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanFragmentDto

data class LanFragmentsUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val fragments: List<LanFragmentDto> = emptyList(),
)
