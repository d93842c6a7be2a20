/*
 * Holds one immutable snapshot of the playlists screen: the overview list, the opened playlist
 * with its tracks, two loading flags and an error text.
 */
package nl.wellevik.kampvuur.ui.playlists

import nl.wellevik.kampvuur.network.dto.PlaylistDto
import nl.wellevik.kampvuur.network.dto.TrackDto

data class PlaylistsUiState(
    val isLoading: Boolean = true,
    val playlists: List<PlaylistDto> = emptyList(),
    val openedPlaylist: PlaylistDto? = null,
    val openedPlaylistTracks: List<TrackDto> = emptyList(),
    val isLoadingTracks: Boolean = false,
    val error: String? = null,
)
