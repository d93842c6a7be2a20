package nl.wellevik.kampvuur.ui.rooms

import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Defaults describe the first frame: loading, with no room and nothing playing.
 */
data class RoomUiState(
    val isLoading: Boolean = true,
    val room: RoomDto? = null,
    val availableTracks: List<TrackDto> = emptyList(),
    /** Set zodra de room gesloten is. */
    val closedReason: RoomClosedReason? = null,
    /** Afspeelstatus van dít device. */
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    /** Leden zien een pill wanneer zij uit sync zijn. */
    val showSyncPill: Boolean = false,
) {
    /**
     * Null when no track is set or its id is not among availableTracks.
     */
    val currentTrack: TrackDto?
        get() = room?.currentTrackId?.let { id -> availableTracks.firstOrNull { it.id == id } }
}
