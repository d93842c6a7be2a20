/*
 * Immutable snapshot of the LAN queue screen: the full queue, the filtered and sorted subset
 * shown, own-track count, now-playing details, active filter and sort, and guest flag.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.TrackDto

data class LanQueueUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val queue: List<TrackDto> = emptyList(),
    val visibleQueue: List<TrackDto> = emptyList(),
    val myTrackCount: Int = 0,
    val nowPlaying: LanNowPlayingDto? = null,
    val nowPlayingRemainingSeconds: Int? = null,
    val filter: LanQueueFilter = LanQueueFilter.ALLES,
    val sortByAddedAt: Boolean = false,
    val isGuest: Boolean = false,
)
