package nl.wellevik.kampvuur.ui.main

import nl.wellevik.kampvuur.ui.channels.ChannelsViewModel
import nl.wellevik.kampvuur.ui.home.HomeViewModel
import nl.wellevik.kampvuur.ui.location.LocationViewModel
import nl.wellevik.kampvuur.ui.player.PlayerViewModel
import nl.wellevik.kampvuur.ui.playlists.PlaylistsViewModel
import nl.wellevik.kampvuur.ui.profile.ProfileViewModel
import nl.wellevik.kampvuur.ui.stats.StatsViewModel
import nl.wellevik.kampvuur.ui.tracklist.TrackListViewModel

/**
 * De VM's die tussen de schermen gedeeld worden.
 */
class GedeeldeViewModels(
    val tracklijst: TrackListViewModel,
    val speler: PlayerViewModel,
    val statistieken: StatsViewModel,
    val profiel: ProfileViewModel,
    val afspeellijsten: PlaylistsViewModel,
    val locatie: LocationViewModel,
    val vuur: HomeViewModel,
    val gesprekken: ChannelsViewModel,
)
