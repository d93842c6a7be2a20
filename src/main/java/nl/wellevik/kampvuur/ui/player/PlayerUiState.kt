/*
 * Immutable snapshot of the player screen that PlayerViewModel replaces with copy on every change;
 * the defaults describe the state before the first queue load, loading with no track.
 */
package nl.wellevik.kampvuur.ui.player

import nl.wellevik.kampvuur.network.dto.TrackDto

data class PlayerUiState(
    val isLoading: Boolean = true,
    val queueTracks: List<TrackDto> = emptyList(),
    val currentTrackId: Int? = null,
    val isPlaying: Boolean = false,
    /** De speler laadt nog (buffert) voor hij verder kan spelen. */
    val isBuffering: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val shuffleSeed: Long = 0L,
    val error: String? = null
) {
    /**
     * Null when currentTrackId is null or not present in queueTracks; with duplicate ids the first
     * match wins.
     */
    val currentTrack: TrackDto? get() = queueTracks.firstOrNull { it.id == currentTrackId }
}
