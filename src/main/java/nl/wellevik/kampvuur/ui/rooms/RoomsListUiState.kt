/*
 * List screen state: loading flag, loaded rooms and optional error.
 */
package nl.wellevik.kampvuur.ui.rooms

import nl.wellevik.kampvuur.network.dto.RoomDto

data class RoomsListUiState(
    val isLoading: Boolean = true,
    val rooms: List<RoomDto> = emptyList(),
    val error: String? = null,
)
