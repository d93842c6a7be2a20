/*
 * Shows the music screen: a chip row whose trailing actions depend on the selected chip, above a
 * crossfaded content pane for that chip. The selected chip is local state. On entry it is restored
 * from navStateRepository, and one-shot hints in ctx.aanwijzingen can override it; each hint is
 * cleared once it is applied. Only picks made in the chip row are saved back through kies. Menus
 * and content panes write to shared flags in ctx.lagen or call view models in ctx.vms. The track
 * list also sends a muziekChip hint so that starting playback switches this screen to the player.
 */
package nl.wellevik.kampvuur.ui.navigatie.schermen

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.AddLink
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.ui.main.MusicChip
import nl.wellevik.kampvuur.ui.main.MusicChipRow
import nl.wellevik.kampvuur.ui.navigatie.Functie
import nl.wellevik.kampvuur.ui.navigatie.FunctieContext
import nl.wellevik.kampvuur.ui.player.PlayerScreen
import nl.wellevik.kampvuur.ui.playlists.PlaylistsScreen
import nl.wellevik.kampvuur.ui.rooms.RoomsDestination
import nl.wellevik.kampvuur.ui.stats.StatsUiState
import nl.wellevik.kampvuur.ui.tracklist.TrackListScreen

/**
 * muziekscherm: chip-rij met acties per chip + crossfade tussen lijst, speler,
 * meeluisteren en afspeellijsten. de laatst gekozen chip wordt onthouden.
 */
@Composable
internal fun MuziekScherm(ctx: FunctieContext) {
    // Starts at Speler until the stored name has been read. remember keeps the choice across
    // recompositions but not after the screen leaves composition.
    var chip     by remember { mutableStateOf(MusicChip.Speler) }
    var spelOpen by remember { mutableStateOf(false) }
    var muziMenu by remember { mutableStateOf(false) }
    // Passed to the playlists pane as openCreate; that pane writes it back through consumeCreate.
    var afspNieuw by remember { mutableStateOf(false) }
    val statistieken by ctx.vms.statistieken.uiState.collectAsState()

    // Runs once per entry into composition. A stored name that matches no MusicChip makes valueOf
    // throw; runCatching turns that into null, so the current chip stays.
    LaunchedEffect(Unit) {
        ctx.container.navStateRepository.getLastMusicChipName()
            ?.let { runCatching { MusicChip.valueOf(it) }.getOrNull() }
            ?.let { chip = it }
    }
    // Reading the hint here makes it the effect key, so the effect restarts whenever the value
    // seen at composition changes.
    val nummerId = ctx.aanwijzingen.nummerId
    LaunchedEffect(nummerId) {
        // Re-reads the live value and then clears it, so one hint switches to Lijst once; a later
        // restart finds null and does nothing. This switch is not saved as the last chip.
        if (ctx.aanwijzingen.nummerId != null) {
            chip = MusicChip.Lijst
            ctx.aanwijzingen.nummerId = null
        }
    }

    // Same one-shot pattern for an explicit chip hint, such as the one MuziekLijstInhoud sets
    // after a track is played.
    val muziekChip = ctx.aanwijzingen.muziekChip
    LaunchedEffect(muziekChip) {
        ctx.aanwijzingen.muziekChip?.let { nieuw ->
            chip = nieuw
            ctx.aanwijzingen.muziekChip = null
        }
    }

    // The only path that saves the chip, so only picks from the chip row are restored on the next
    // visit.
    fun kies(nieuw: MusicChip) {
        chip = nieuw
        ctx.container.navStateRepository.setLastMusicChipName(nieuw.name)
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MusicChipRow(
                    selected = chip,
                    onSelect = ::kies,
                    modifier = Modifier.weight(1f),
                )
                // Trailing actions for the selected chip; Meeluisteren gets none.
                when (chip) {
                    MusicChip.Lijst -> {
                        // Sets a flag in ctx.lagen, the same one the list and player panes set
                        // through onAddTrack.
                        IconButton(onClick = { ctx.lagen.nummerToevoegenOpen = true }) {
                            Icon(Icons.Outlined.AddLink, contentDescription = null)
                        }
                        IconButton(onClick = { muziMenu = true }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = null)
                        }
                        // Closes on an outside tap, and also through the onDismiss that each menu
                        // item calls before it acts.
                        DropdownMenu(
                            expanded = muziMenu,
                            onDismissRequest = { muziMenu = false },
                        ) { LijstMenuInhoud(ctx, statistieken, onDismiss = { muziMenu = false }) }
                    }
                    MusicChip.Speler -> {
                        val speler = ctx.vms.speler
                        // The icon is a fixed PlayArrow whatever the playback state; the click
                        // goes to onPlayPause.
                        IconButton(onClick = speler::onPlayPause) {
                            Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        }
                        IconButton(onClick = { spelOpen = true }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = null)
                        }
                        DropdownMenu(
                            expanded = spelOpen,
                            onDismissRequest = { spelOpen = false },
                        ) { SpelerMenuInhoud(ctx, onDismiss = { spelOpen = false }) }
                    }
                    MusicChip.Afspeellijsten -> {
                        IconButton(onClick = { afspNieuw = true }) {
                            Icon(Icons.Filled.Add, contentDescription = null)
                        }
                    }
                    MusicChip.Meeluisteren -> {}
                }
            }
            // weight(1f) gives the pane the height left below the chip row; the when branches on
            // t, the state being shown, so the outgoing chip's content stays during the fade.
            Crossfade(targetState = chip, modifier = Modifier.weight(1f), label = "muziek-chip") { t ->
                when (t) {
                    MusicChip.Lijst ->         MuziekLijstInhoud(ctx)
                    MusicChip.Speler ->        MuziekSpelerInhoud(ctx)
                    MusicChip.Meeluisteren ->  MuziekMeeluisterenInhoud(ctx)
                    // The create flag is raised by the Add action in the chip row, which lives
                    // outside this pane.
                    MusicChip.Afspeellijsten ->
                        AfspeellijstenInhoud(ctx, openCreate = afspNieuw, consumeCreate = { afspNieuw = it })
                }
            }
        }
    }
}

/** wrapper die [PlaylistsScreen] voedt met de afspeellijsten-vm en het member-id.
 *  de aanmaak-dialog wordt gestuurd door de chip-rij (topbar-actie). */
@Composable
fun AfspeellijstenInhoud(
    ctx: FunctieContext,
    openCreate: Boolean = false,
    consumeCreate: (Boolean) -> Unit = {},
) {
    // The arguments are passed by position, so their order must match PlaylistsScreen's
    // parameters.
    PlaylistsScreen(ctx.vms.afspeellijsten, ctx.member.id, openCreate, consumeCreate)
}

/** De tracklijst; afspelen kiest het nummer in de speler en springt naar de speler-chip. */
@Composable
fun MuziekLijstInhoud(ctx: FunctieContext) {
    val c = ctx.container
    TrackListScreen(
        viewModel = ctx.vms.tracklijst,
        snackbarHostState = ctx.snackbar,
        downloadRepository = c.trackDownloadRepository,
        channelRepository = c.channelRepository,
        chatRepository = c.chatRepository,
        isOnline = ctx.isOnline,
        sortMenuExpanded = ctx.lagen.sorteermenuOpen,
        onSortMenuExpandedChange = { ctx.lagen.sorteermenuOpen = it },
        onPlayTrack = { id ->
            ctx.vms.speler.onSelectQueueItem(id)
            ctx.aanwijzingen.muziekChip = MusicChip.Speler
        },
        onMemberClick = ctx::openLid,
        onOpenPhotos = { ctx.lagen.fotosVoorNummerId = it },
        onAddToPlaylist = { ctx.lagen.afspeellijstKiezerVoorNummerId = it },
        onAddTrack = { ctx.lagen.nummerToevoegenOpen = true },
    )
}

/** De speler met de wachtrij; offline valt er niets te herschikken. */
@Composable
fun MuziekSpelerInhoud(ctx: FunctieContext) {
    // isReadOnly is true whenever ctx.isOnline is false.
    PlayerScreen(
        viewModel = ctx.vms.speler,
        snackbarHostState = ctx.snackbar,
        downloadRepository = ctx.container.trackDownloadRepository,
        isReadOnly = !ctx.isOnline,
        onAddTrack = { ctx.lagen.nummerToevoegenOpen = true },
    )
}

/** Meeluisteren: dezelfde kamers als de functie Meeluisteren. */
@Composable
fun MuziekMeeluisterenInhoud(ctx: FunctieContext) {
    // Shows the same rooms destination with the container and the current member's id.
    RoomsDestination(ctx.container, currentMemberId = ctx.member.id)
}

/** Het menu van de lijst-chip: sorteren, verrassen, en de statistieken (met het aantal tracks). */
@Composable
fun LijstMenuInhoud(ctx: FunctieContext, statistieken: StatsUiState, onDismiss: () -> Unit) {
    // Each item closes the dropdown through onDismiss before it acts, so the opened layer or
    // navigation is not left under an open menu.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.sort_menu)) },
        onClick = { onDismiss(); ctx.lagen.sorteermenuOpen = true },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.tracklist_surprise_me)) },
        onClick = { onDismiss(); ctx.vms.tracklijst.onSurpriseMe() },
    )
    // Null when there are no overall stats yet or no count; then the label is only the function
    // name. With 42, for example, the label becomes the name followed by " (42 tracks)".
    val aantal = statistieken.overall?.trackCount
    DropdownMenuItem(
        text = { Text(Functie.Statistieken.naam + (aantal?.let { " ($it tracks)" } ?: "")) },
        onClick = { onDismiss(); ctx.nav.gaNaar(Functie.Statistieken) },
    )
}

/** Het menu van de speler-chip: opnieuw shufflen of de shuffle-code delen/overnemen. */
@Composable
fun SpelerMenuInhoud(ctx: FunctieContext, onDismiss: () -> Unit) {
    // Reshuffles directly through the player view model.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.player_reshuffle)) },
        onClick = { onDismiss(); ctx.vms.speler.onReshuffle() },
    )
    // Opens the shuffle sheet layer through ctx.lagen instead of acting here.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.player_shuffle_menu)) },
        onClick = { onDismiss(); ctx.lagen.schudSheetOpen = true },
    )
}
