/*
 * Groups the eight view models that several screens share and builds them in one composable from
 * the app container's repositories. Each one is requested from kampvuurViewModel with a key made
 * of its role and the member id, which keeps one member's set apart from another's. The arguments
 * come only from the container and the session, so the member is the only per-call input.
 */
package nl.wellevik.kampvuur.ui.main

import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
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

/**
 * De gedeelde VM's van de ingelogde [member], in de activity bewaard; per lid een eigen set, zodat
 * een nieuwe login met frisse VM's begint.
 */
@Composable
fun rememberGedeeldeViewModels(container: AppContainer, member: SessionDto): GedeeldeViewModels {
    val c = container
    /**
     * Reads appVoorgrond.actief once and hands that value to seven of the eight view models.
     * LocationViewModel is the only one built without it.
     */
    val voorgrond = c.appVoorgrond.actief
    /**
     * The member id ends every key; for example, member 42 gives "tracklijst-42" and "speler-42".
     * It is also passed into LocationViewModel, HomeViewModel and ChannelsViewModel.
     */
    val lid = member.id
    return GedeeldeViewModels(
        tracklijst = kampvuurViewModel("tracklijst-$lid") {
            // Each lambda only builds a fresh view model. Whether it runs for a key that already
            // has one is decided by kampvuurViewModel.
            TrackListViewModel(c.trackRepository, c.badgeNotifier, c.tagCatalogCache, c.youtubeSearchPolicy,
                c.statsRepository, voorgrond, c.trackEvents)
        },
        speler = kampvuurViewModel("speler-$lid") {
            PlayerViewModel(c.queueRepository, c.trackRepository, c.playerControllerRepository, c.badgeNotifier,
                c.trackDownloadRepository, voorgrond)
        },
        statistieken = kampvuurViewModel("statistieken-$lid") { StatsViewModel(c.statsRepository, voorgrond) },
        profiel = kampvuurViewModel("profiel-$lid") {
            ProfileViewModel(c.badgesRepository, c.membersRepository, c.sessionRepository, voorgrond)
        },
        afspeellijsten = kampvuurViewModel("afspeellijsten-$lid") { PlaylistsViewModel(c.playlistsRepository, voorgrond) },
        locatie = kampvuurViewModel("locatie-$lid") {
            // Status changes and the sharing switch are wired as bound references to the
            // container's locationSharingController, so the view model calls apply and
            // onSharingEnabled on it directly.
            LocationViewModel(c.locationRepository, c.membersRepository, c.placeLabelResolver, lid,
                onStatus = c.locationSharingController::apply,
                onSharingEnabled = c.locationSharingController::onSharingEnabled,
                kaartRepository = c.kaartRepository, filterOpslag = c.kaartFilterOpslag)
        },
        vuur = kampvuurViewModel("vuur-$lid") {
            HomeViewModel(c.voiceRepository, c.agendaRepository, c.gamesRepository, c.activityRepository,
                c.pollsRepository, c.statsRepository, lid, voorgrond)
        },
        gesprekken = kampvuurViewModel("gesprekken-$lid") {
            // voiceRepository is also given to HomeViewModel above, so both view models draw on
            // the same container repository.
            ChannelsViewModel(c.channelRepository, c.channelLidmaatschapRepository, c.chatRepository,
                c.voiceRepository, c.spoilerpoort, lid, voorgrond)
        },
    )
}
