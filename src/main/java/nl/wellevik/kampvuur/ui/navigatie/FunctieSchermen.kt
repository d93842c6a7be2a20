/*
 * Maps each Functie to the composable screen that shows it, and passes every screen the pieces it
 * needs from a shared FunctieContext: container, member, view models, navigation and snackbar.
 * Short-lived hints in ctx.aanwijzingen carry a target such as an album, quiz session or wish into
 * a screen and are cleared once used. Agenda, Lan and Instellingen hand the hint straight to the
 * destination, which clears it through a callback. Games, Albums and Wensen first copy it into
 * remembered state with onthoudAanwijzing and rebuild their destination under key() whenever that
 * copy changes.
 */
package nl.wellevik.kampvuur.ui.navigatie

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.data.kaart.KaartBestemming
import nl.wellevik.kampvuur.ui.activity.ActivityDestination
import nl.wellevik.kampvuur.ui.admin.MemberAdminDestination
import nl.wellevik.kampvuur.ui.agenda.AgendaDestination
import nl.wellevik.kampvuur.ui.albums.AlbumsDestination
import nl.wellevik.kampvuur.ui.dagquiz.DagquizDestination
import nl.wellevik.kampvuur.ui.games.GamesDestination
import nl.wellevik.kampvuur.ui.lan.LanDestination
import nl.wellevik.kampvuur.ui.location.LocationScreen
import nl.wellevik.kampvuur.ui.location.LocationTitleBar
import nl.wellevik.kampvuur.ui.navigatie.schermen.AfspeellijstenInhoud
import nl.wellevik.kampvuur.ui.navigatie.schermen.MuziekScherm
import nl.wellevik.kampvuur.ui.navigatie.schermen.PraatScherm
import nl.wellevik.kampvuur.ui.navigatie.schermen.VuurScherm
import nl.wellevik.kampvuur.ui.profile.ProfileScreen
import nl.wellevik.kampvuur.ui.profile.settings.SettingsDestination
import nl.wellevik.kampvuur.ui.rooms.RoomsDestination
import nl.wellevik.kampvuur.ui.stats.StatsScreen
import nl.wellevik.kampvuur.ui.wensen.WensenDestination

/** Enige `when` over alle functies. */
@Composable
fun FunctieScherm(functie: Functie, ctx: FunctieContext) {
    // Each branch builds one screen; Dagquiz, Activiteit and Beheer call their destination
    // directly, while Statistieken and Meeluisteren get their title bar from FunctieScaffold, with
    // the Functie's naam as its title.
    when (functie) {
        Functie.Vuur -> VuurScherm(ctx)
        Functie.Praat -> PraatScherm(ctx)
        Functie.Muziek -> MuziekScherm(ctx)

        Functie.Kaart -> KaartScherm(ctx)
        Functie.Agenda -> AgendaScherm(ctx)
        Functie.Games -> GamesScherm(ctx)
        Functie.Dagquiz -> DagquizDestination(
            container = ctx.container,
            memberId = ctx.member.id,
            onTerug = ctx::terug,
        )
        Functie.Lan -> LanScherm(ctx)
        Functie.Albums -> AlbumsScherm(ctx)
        Functie.Activiteit -> ActivityDestination(
            container = ctx.container,
            onBack = ctx::terug,
            onMemberClick = ctx::openLid,
            onTargetClick = ctx::openActiviteitDoel,
        )
        Functie.Statistieken -> FunctieScaffold(Functie.Statistieken.naam) {
            StatsScreen(ctx.vms.statistieken)
        }
        Functie.Afspeellijsten -> AfspeellijstenScherm(ctx)
        Functie.Meeluisteren -> FunctieScaffold(Functie.Meeluisteren.naam) {
            RoomsDestination(container = ctx.container, currentMemberId = ctx.member.id)
        }
        Functie.Wensen -> WensenScherm(ctx)
        // Editing the profile is allowed only while ctx.isOnline is true; a badge tap just stores
        // its key in ctx.lagen, so the badge detail is drawn outside this screen.
        Functie.Jij -> ProfileScreen(
            viewModel = ctx.vms.profiel,
            snackbarHostState = ctx.snackbar,
            member = ctx.member,
            editable = ctx.isOnline,
            onOpenSettings = { ctx.nav.gaNaar(Functie.Instellingen) },
            onOpenBadgeDetail = { badge -> ctx.lagen.eigenBadgeSleutel = badge.key },
        )
        Functie.Instellingen -> SettingsDestination(
            container = ctx.container,
            member = ctx.member,
            profileViewModel = ctx.vms.profiel,
            isEditable = ctx.isOnline,
            onBack = ctx::terug,
            onLoggedOut = ctx.onUitloggen,
            onOpenWensen = { ctx.nav.gaNaar(Functie.Wensen) },
            // Start-subscherm uit de aanwijzingen; eenmaal gebruikt → wissen.
            initialSubscreen = ctx.aanwijzingen.instellingenSubscherm,
            onConsumedInitialSubscreen = { ctx.aanwijzingen.instellingenSubscherm = null },
        )
        Functie.Beheer -> MemberAdminDestination(
            container = ctx.container,
            onBack = ctx::terug,
        )
    }
}

@Composable
private fun KaartScherm(ctx: FunctieContext) {
    // Read as state so the own avatar on the map updates when the profile loads; while data is
    // null, ownAvatarUrl stays null.
    val profielState by ctx.vms.profiel.uiState.collectAsState()
    Column(Modifier.fillMaxSize()) {
        LocationTitleBar(vm = ctx.vms.locatie)
        // weight(1f) inside the Column lets the map take all height left under the title bar.
        LocationScreen(
            vm = ctx.vms.locatie,
            ownAvatarUrl = profielState.data?.avatarUrl,
            isOnline = ctx.isOnline,
            snackbar = ctx.snackbar,
            modifier = Modifier.weight(1f),
            onOpenBestemming = { bestemming ->
                when (bestemming) {
                    is KaartBestemming.Bericht ->
                        ctx.openKanaal(bestemming.kanaalId, bestemming.berichtId)
                    is KaartBestemming.Album -> {
                        // The album hint must be set before switching functions, so AlbumsScherm
                        // finds it on its first composition and opens that album.
                        ctx.aanwijzingen.albumId = bestemming.albumId
                        ctx.nav.gaNaar(Functie.Albums)
                    }
                    is KaartBestemming.Herinneringen ->
                        ctx.lagen.fotosVoorNummerId = bestemming.trackId
                }
            },
            plaatsenApi = ctx.container.plaatsenApi,
            okHttpClient = ctx.container.okHttpClient,
        )
    }
}

@Composable
private fun AgendaScherm(ctx: FunctieContext) {
    // Both hints go in unchanged and stay set until AgendaDestination calls onInitialConsumed,
    // which clears the event and the date poll together.
    AgendaDestination(
        container = ctx.container,
        currentMemberId = ctx.member.id,
        onBack = ctx::terug,
        onOpenMemberProfile = ctx::openLid,
        f1InAgenda = ctx.member.f1InAgenda,
        initialEventId = ctx.aanwijzingen.afspraakId,
        initialDatePollId = ctx.aanwijzingen.prikkerId,
        onInitialConsumed = {
            ctx.aanwijzingen.afspraakId = null
            ctx.aanwijzingen.prikkerId = null
        },
    )
}

@Composable
private fun LanScherm(ctx: FunctieContext) {
    // Unlike Games and Albums, the quote hint is passed as it stands and cleared only when
    // LanDestination reports it used.
    LanDestination(
        container = ctx.container,
        currentMemberId = ctx.member.id,
        currentMemberRole = ctx.member.role,
        onBack = ctx::terug,
        initialQuoteId = ctx.aanwijzingen.quoteId,
        onInitialQuoteConsumed = { ctx.aanwijzingen.quoteId = null },
    )
}

@Composable
private fun GamesScherm(ctx: FunctieContext) {
    // Snapshot + op-de-regel wissen.
    val sessieId = onthoudAanwijzing(ctx.aanwijzingen.quizSessieId) {
        ctx.aanwijzingen.quizSessieId = null
    }
    // When a new session id arrives, the key changes and GamesDestination is built fresh, so it
    // opens that session instead of keeping its old state.
    key(sessieId) {
        GamesDestination(
            container = ctx.container,
            currentMemberId = ctx.member.id,
            onBack = ctx::terug,
            initialSessionId = sessieId,
        )
    }
}

@Composable
private fun AlbumsScherm(ctx: FunctieContext) {
    // Example: albumId "a1" is set, the snapshot becomes "a1" and the hint is cleared to null; the
    // snapshot stays "a1", and a later "a2" replaces it and rebuilds the destination under the new
    // key.
    val albumId = onthoudAanwijzing(ctx.aanwijzingen.albumId) {
        ctx.aanwijzingen.albumId = null
    }
    key(albumId) {
        AlbumsDestination(
            container = ctx.container,
            member = ctx.member,
            onBack = ctx::terug,
            initialAlbumId = albumId,
        )
    }
}

@Composable
private fun WensenScherm(ctx: FunctieContext) {
    val wensId = onthoudAanwijzing(ctx.aanwijzingen.wensId) {
        ctx.aanwijzingen.wensId = null
    }
    // Voorinvulling apart snapshotten + wissen.
    val voorinvulling = onthoudAanwijzing(ctx.aanwijzingen.wensVoorinvulling) {
        ctx.aanwijzingen.wensVoorinvulling = null
    }
    // Keyed on both values, so a change to either rebuilds WensenDestination with fresh detail and
    // prefill input.
    key(wensId, voorinvulling) {
        WensenDestination(
            container = ctx.container,
            member = ctx.member,
            canEdit = ctx.isOnline,
            onBack = ctx::terug,
            detailId = wensId,
            createPrefill = voorinvulling,
        )
    }
}

@Composable
private fun AfspeellijstenScherm(ctx: FunctieContext) {
    // Kept outside the content so the add button in the title bar can open the create flow in
    // AfspeellijstenInhoud.
    var aanmaakOpen by remember { mutableStateOf(false) }
    FunctieScaffold(
        naam = Functie.Afspeellijsten.naam,
        acties = {
            IconButton(onClick = { aanmaakOpen = true }) {
                Icon(Icons.Filled.Add, contentDescription = "Nieuwe afspeellijst")
            }
        },
    ) {
        // consumeCreate lets the content write the flag back, for example to close the create
        // flow, since only this screen holds the state.
        AfspeellijstenInhoud(
            ctx = ctx,
            openCreate = aanmaakOpen,
            consumeCreate = { aanmaakOpen = it },
        )
    }
}

/**
 * Snapshot van een korte-lijn-aanwijzing, gewist zodra hij op de regel
 * staat (via [onGebruikt]). Elke nieuwe aanwijzing werkt het snapshot
 * bij; `null` raakt het niet.
 */
@Composable
private fun <T : Any> onthoudAanwijzing(waarde: T?, onGebruikt: () -> Unit): T? {
    // Starts with the value present on first composition, so a hint that is already set is
    // returned on the very first frame, before the effect has run.
    var laatste by remember { mutableStateOf(waarde) }
    // The effect restarts each time waarde changes; after onGebruikt clears the source, it runs
    // again with null and does nothing, which keeps the last snapshot.
    LaunchedEffect(waarde) {
        if (waarde != null) {
            laatste = waarde
            // Called only after the snapshot is stored, so clearing the source cannot lose the
            // value.
            onGebruikt()
        }
    }
    return laatste
}
