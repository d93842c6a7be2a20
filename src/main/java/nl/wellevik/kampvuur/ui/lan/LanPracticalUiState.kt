/*
 * Holds the LAN practical-info screen state, which starts out loading, with no data and not
 * editing.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanPracticalDto

data class LanPracticalUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val practical: LanPracticalDto? = null,
    val isEditing: Boolean = false
)
