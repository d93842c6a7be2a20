package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.LanAttendanceDto
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Screen state for the LAN hub. Loading is true by default, so the first frame shows progress
 * before any data; every party, poll, track and attendance field stays null and every count stays
 * zero until a load fills it, so the screen must handle each missing part on its own.
 */
data class LanHubUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val party: LanPartyDto? = null,
    val upcomingParty: LanPartyDto? = null,
    val upcomingDatePoll: DatePollDto? = null,
    val previousParty: LanPartyDto? = null,
    // "Now playing" info and its progress.
    val nowPlaying: LanNowPlayingDto? = null,
    val nowPlayingProgress: Float = 0f,
    // Queue summary
    val queueCount: Int = 0,
    val queueFromMeCount: Int = 0,
    val queueNewSinceLastVisit: Int = 0,
    val queueNext: TrackDto? = null,
    // Fragment library
    val fragmentsCount: Int = 0,
    val gamesCount: Int = 0,
    val attendance: LanAttendanceDto? = null,
    // Whether the current user can manage the party
    val canManageParty: Boolean = false,
    /** True when the current user is a guest. */
    val isGuest: Boolean = false
)
