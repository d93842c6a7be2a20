package nl.wellevik.kampvuur.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext
import nl.wellevik.kampvuur.ui.photos.TrackPhotosSheet
import nl.wellevik.kampvuur.ui.photos.TrackPhotosViewModel
import nl.wellevik.kampvuur.ui.player.ShuffleSeedSheet
import nl.wellevik.kampvuur.ui.playlists.AddToPlaylistDialog
import nl.wellevik.kampvuur.ui.profile.BadgeDetailScreen
import nl.wellevik.kampvuur.ui.tracklist.AddTrackSheet

/**
 * De lagen boven het hoofdscherm: sheets, dialogen en overlays (nummer toevoegen, schud-seed, bot-profiel,
 * eigen badge-detail, onbekende link, playlist-keuze, foto's, lidprofiel). Welke er open zijn staat in `ctx.lagen`;
 * de overige afhankelijkheden komen ook uit [FunctieContext].
 */
@Composable
fun AppLagenLaag(ctx: FunctieContext) {
    // Each layer is drawn when its field in lagen is set and closes by clearing that field;
    // several layers can be open at once, later ones drawn on top of earlier ones.
    val container = ctx.container
    val member = ctx.member
    val vms = ctx.vms
    val nav = ctx.nav
    val snackbar = ctx.snackbar
    val aanwijzingen = ctx.aanwijzingen
    val lagen = ctx.lagen

    // These states are collected unconditionally, so the overlays read current values without
    // collecting inside each branch.
    val profielState by vms.profiel.uiState.collectAsState()
    val playlistsState by vms.afspeellijsten.uiState.collectAsState()
    val spelerState by vms.speler.uiState.collectAsState()

    // Sheet om een nummer toe te voegen, met YouTube-zoeken.
    if (lagen.nummerToevoegenOpen) {
        AddTrackSheet(
            onDismiss = { lagen.nummerToevoegenOpen = false },
            onAdd = vms.tracklijst::onAddTrack,
            onSearchYoutube = vms.tracklijst::searchYoutube,
        )
    }

    // De schud-seed van de speler bekijken of een andere overnemen: zie ShuffleSeedSheet.
    if (lagen.schudSheetOpen) {
        // The seed shown always comes from the current player state, so adopting a seed updates
        // this sheet on the next recomposition.
        ShuffleSeedSheet(
            seed = spelerState.shuffleSeed,
            onAdopt = vms.speler::onAdoptSeed,
            onDismiss = { lagen.schudSheetOpen = false },
            snackbar = snackbar,
        )
    }

    // Bot-profiel als overlay; Back sluit het.
    lagen.botId?.let { botId ->
        BackHandler { lagen.botId = null }
        // The view model key includes the bot id, so opening another bot gets a fresh view model
        // instead of reusing the one built for the previous bot.
        nl.wellevik.kampvuur.ui.chat.BotProfileScreen(
            viewModel = kampvuurViewModel(key = "bot-profile-$botId") { nl.wellevik.kampvuur.ui.chat.BotProfileViewModel(container.botsRepository, botId) },
            onBack = { lagen.botId = null },
        )
    }

    // Eigen badge-detail: de badge wordt opgezocht in het profiel-overzicht (behaald of nog te halen).
    lagen.eigenBadgeSleutel?.let { sleutel ->
        BackHandler { lagen.eigenBadgeSleutel = null }
        // The earned list is searched first, so a key present in both lists shows the earned
        // badge.
        val b = profielState.sections?.let { s ->
            s.behaald.firstOrNull { it.key == sleutel } ?: s.nogTeHalen.firstOrNull { it.key == sleutel }
        }
        // When the overview is loaded but holds no badge with this key, the overlay closes itself;
        // while sections is still null nothing is drawn and the key stays set, so the detail
        // appears once the profile loads.
        if (b != null) {
            BadgeDetailScreen(
                b, profielState.showcase, profielState.data?.selected,
                onBack = { lagen.eigenBadgeSleutel = null }, onSetShowcase = vms.profiel::onSetShowcase, onToggleSelected = vms.profiel::onSelectBadge,
            )
        } else if (profielState.sections != null) {
            // Badge niet in het overzicht -> overlay sluiten.
            LaunchedEffect(sleutel) { lagen.eigenBadgeSleutel = null }
        }
    }

    // Een onbekende link die in de app geopend werd: dialoog, met de optie er een wens van te maken.
    lagen.onbekendeLink?.let { url ->
        nl.wellevik.kampvuur.deeplink.UnrecognizedLinkDialog(
            url = url,
            onDismiss = { lagen.onbekendeLink = null },
            onReport = {
                lagen.onbekendeLink = null
                aanwijzingen.wensVoorinvulling = url
                nav.gaNaar(Functie.Wensen)
            },
        )
    }

    // Playlist-keuze voor een nummer: kies een bestaande playlist of maak een nieuwe; beide voegen het nummer toe
    // en sluiten daarna de kiezer.
    lagen.afspeellijstKiezerVoorNummerId?.let { nummerId ->
        AddToPlaylistDialog(
            playlists = playlistsState.playlists,
            onDismiss = { lagen.afspeellijstKiezerVoorNummerId = null },
            onPick = { playlistId -> vms.afspeellijsten.onAddTrackToPlaylist(playlistId, nummerId) { lagen.afspeellijstKiezerVoorNummerId = null } },
            onCreateAndAdd = { naam -> vms.afspeellijsten.onCreateAndAddTrack(naam, nummerId) { lagen.afspeellijstKiezerVoorNummerId = null } },
        )
    }

    // De foto's bij een nummer.
    lagen.fotosVoorNummerId?.let { nummerId ->
        val foVm = kampvuurViewModel(key = "photos-$nummerId") { TrackPhotosViewModel(container.trackPhotosRepository, nummerId) }
        // The view model is keyed per track id, so switching tracks never shows photos loaded for
        // the previous track.
        TrackPhotosSheet(
            viewModel = foVm,
            selfId = member.id,
            okHttp = container.okHttpClient,
            onDismiss = { lagen.fotosVoorNummerId = null },
        )
    }

    // Het profiel van een ander lid; "terug" sluit het en wist ook de gekozen badge-sleutel.
    lagen.lid?.let { (memberId, memberName) ->
        nl.wellevik.kampvuur.ui.profile.MemberProfileScreen(
            memberName = memberName,
            viewModel = kampvuurViewModel(key = "member-profile-$memberId") {
                // Keyed per member id, so each member profile gets its own view model bound to
                // that member.
                nl.wellevik.kampvuur.ui.profile.MemberProfileViewModel(container.badgesRepository, container.membersRepository, memberId)
            },
            onBack = { lagen.lid = null; lagen.lidBadgeSleutel = null },
            initialOpenBadgeKey = lagen.lidBadgeSleutel,
        )
    }
}
