/*
 * Renders the track list screen: a search field, a row of chips for sort, tag, unheard-only,
 * surprise-me and the pending queue, and then a list or an empty, error or loading state. All list
 * data comes from the view model's uiState flow, and user actions go back to view model methods or
 * to the caller's callbacks. Three dialogs (share to channel, pending queue, name correction) are
 * driven by local remembered state that rows and chips set. Whether the sort menu is open is held
 * by the caller and passed in through sortMenuExpanded and onSortMenuExpandedChange.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.R

/** Korte chip-labels voor de sorteer-optie. */
private fun TrackSort.shortLabel(): String = when (this) {
    // The when is an expression with no else branch, so every TrackSort value must be listed here
    // or the code will not compile.
    TrackSort.NewestFirst -> "Nieuwste"
    TrackSort.OldestFirst -> "Oudste"
    TrackSort.TitleAZ -> "A-Z"
    TrackSort.MostReactions -> "Populair"
}

/**
 * Nummerlijst: zoekveld → sorteer-, tag- en filterchips → lijst. De state komt uit de
 * [TrackListViewModel]; deze composable rendert die en routeert gebruikersacties.
 * [sortMenuExpanded] wordt van buitenaf gestuurd.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackListScreen(
    viewModel: TrackListViewModel,
    snackbarHostState: SnackbarHostState,
    downloadRepository: TrackDownloadRepository,
    channelRepository: ChannelRepository,
    chatRepository: ChatRepository,
    isOnline: Boolean,
    sortMenuExpanded: Boolean,
    onSortMenuExpandedChange: (Boolean) -> Unit,
    onPlayTrack: (Int) -> Unit,
    onMemberClick: (Int, String) -> Unit,
    onOpenPhotos: (Int) -> Unit = {},
    onAddToPlaylist: (Int) -> Unit = {},
    onAddTrack: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Each emission of uiState recomposes the screen; every branch and chip below reads from this
    // one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The whole download state is handed to every TrackRow, and each row looks up its own track in
    // it.
    val downloadStates by downloadRepository.states.collectAsState()
    // The list state is created at this level so the highlight effect below can scroll the
    // LazyColumn.
    val listState = rememberLazyListState()

    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Kept in sync by onFocusChanged on the search field; the BackHandler reads it to decide what
    // a back press does.
    var searchFocused by remember { mutableStateOf(false) }
    var showTagMenu by remember { mutableStateOf(false) }
    // Id van het te delen nummer; zolang gezet toont het kanaal-kiezen-dialoog.
    var sharingTrackId by remember { mutableStateOf<Int?>(null) }
    // Null means the channels have not been loaded yet for the current share; it is reset to null
    // whenever the share dialog closes.
    var shareChannels by remember { mutableStateOf<List<ChannelDto>?>(null) }
    var showPendingQueue by remember { mutableStateOf(false) }
    /** Nummer waarvan de naam wordt gecorrigeerd. */
    var correctingTrack by remember { mutableStateOf<TrackDto?>(null) }

    // The share dialog stays in composition for as long as sharingTrackId is non-null.
    sharingTrackId?.let { trackId ->
        LaunchedEffect(trackId) {
            // Keyed on trackId, so the channels are fetched again when a different track is
            // shared. The fetch is cancelled when sharingTrackId is cleared and this block leaves
            // composition.
            val res = channelRepository.getChannels()
            // Any result that is not ApiResult.Success becomes an empty list, so the dialog
            // receives a list in both the failure case and the no-channels case.
            shareChannels = (res as? ApiResult.Success)?.value ?: emptyList()
        }
        ShareTrackToChannelDialog(
            channels = shareChannels,
            onDismiss = { sharingTrackId = null; shareChannels = null },
            onChannel = { channel ->
                sharingTrackId?.let { id ->
                    sharingTrackId = null
                    // Both values are cleared before the launch so the dialog closes at once; the
                    // id is already captured in the local id, so the coroutine still has it.
                    shareChannels = null
                    // The scope belongs to the screen and not to the dialog, so the share keeps
                    // running after the dialog has left composition.
                    coroutineScope.launch {
                        shareTrackToChannel(chatRepository, channel, id, snackbarHostState)
                    }
                }
            },
        )
    }
    if (showPendingQueue) {
        // etaDagen is null whenever pendingEtaDays is null; otherwise it holds the formatted
        // string.
        PendingQueueDialog(
            tracks = uiState.pendingTracks,
            etaDagen = uiState.pendingEtaDays?.let { formatPendingEta(it) },
            onDismiss = { showPendingQueue = false },
            onCancel = viewModel::onCancelPending,
        )
    }
    // The whole TrackDto is kept, so the dialog shows its current artist, title and rawTitle. Both
    // save and revert use track.id and then close the dialog.
    correctingTrack?.let { track ->
        TrackNameCorrectionDialog(
            artist = track.artist,
            title = track.title,
            rawTitle = track.rawTitle,
            onDismiss = { correctingTrack = null },
            onSave = { title, artist ->
                viewModel.onCorrectName(track.id, title, artist)
                correctingTrack = null
            },
            onRevert = {
                viewModel.onResetTrackNameToRaw(track.id)
                correctingTrack = null
            },
        )
    }

    // Terugknop: eerst de focus van het zoekveld halen, daarna de zoekterm wissen.
    BackHandler(enabled = searchFocused || uiState.searchQuery.isNotBlank()) {
        // Example: with the field focused and "abc" typed, the first back press only clears focus.
        // The second press clears the query. After that both conditions are false, the handler is
        // disabled, and back falls through to normal navigation.
        if (searchFocused) focusManager.clearFocus() else viewModel.onSearchChange("")
    }

    // Eenmalige meldingen als snackbar.
    LaunchedEffect(Unit) {
        // With the key Unit, the events flow is collected once for as long as the screen is in
        // composition.
        viewModel.events.collect { event -> event.showOn(snackbarHostState) }
    }

    // Gemarkeerd nummer: naar de rij scrollen als die zichtbaar is, na 1,5 s de markering wissen.
    LaunchedEffect(uiState.highlightedTrackId) {
        // The effect restarts on every new highlighted id, which also cancels a pending delay from
        // an earlier highlight.
        val id = uiState.highlightedTrackId ?: return@LaunchedEffect
        // The index is looked up in visibleTracks, the same list the LazyColumn renders. If a
        // filter hides the track, idx is -1, there is no scroll, and the highlight is still
        // cleared after the delay.
        val idx = uiState.visibleTracks.indexOfFirst { it.id == id }
        if (idx >= 0) listState.animateScrollToItem(idx)
        // 1500 ms, so the highlight stays visible for 1.5 s after any scroll animation has
        // finished.
        delay(1500)
        viewModel.onHighlightConsumed()
    }

    // Pulling down calls viewModel.refresh, and the indicator follows uiState.isRefreshing rather
    // than local state.
    PullToRefreshBox(
        isRefreshing = uiState.isRefreshing,
        onRefresh = viewModel::refresh,
        modifier = modifier.fillMaxSize(),
    ) {
        Column(Modifier.fillMaxSize()) {
            // Every keystroke goes straight to onSearchChange; the displayed text is always
            // uiState.searchQuery, so the view model owns the query.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .onFocusChanged { searchFocused = it.isFocused },
                placeholder = { Text("Zoek nummer of artiest") },
                leadingIcon = { Text("🔍") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )

            // Sorteren, tags, filters en wachtrij als tekst-chips.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                androidx.compose.foundation.layout.Box {
                    // Clicking the chip only asks the caller to open the menu; the menu appears
                    // once the caller passes sortMenuExpanded back as true.
                    KampvuurChip(
                        label = uiState.sort.shortLabel() + " ▾",
                        selected = false,
                        onClick = { onSortMenuExpandedChange(true) },
                    )
                    // Wrapping the chip and the menu in one Box anchors the dropdown to the chip.
                    DropdownMenu(
                        expanded = sortMenuExpanded,
                        onDismissRequest = { onSortMenuExpandedChange(false) },
                    ) { SortMenuContent(viewModel) { onSortMenuExpandedChange(false) } }
                }

                androidx.compose.foundation.layout.Box {
                    // While a tag filter is active, the chip shows that tag and is drawn as
                    // selected; otherwise it reads "Tags".
                    KampvuurChip(
                        label = (uiState.tagFilter ?: "Tags") + " ▾",
                        selected = uiState.tagFilter != null,
                        onClick = { showTagMenu = true },
                    )
                    DropdownMenu(expanded = showTagMenu, onDismissRequest = { showTagMenu = false }) {
                        // The trailing lambda closes the menu after a choice; the chosen tag
                        // itself is handled inside TagMenuContent.
                        TagMenuContent(viewModel, uiState) { showTagMenu = false }
                    }
                }

                // "Ongehoord": toggle voor alleen nog niet gehoorde nummers.
                KampvuurChip(
                    label = "Ongehoord",
                    selected = uiState.unheardOnly,
                    onClick = { viewModel.onToggleUnheardOnly() },
                )

                // Verras me: eenmalige actie, geen toggle.
                KampvuurChip(
                    label = stringResource(R.string.tracklist_surprise_me),
                    selected = false,
                    onClick = { viewModel.onSurpriseMe() },
                )

                // Wachtrij-chip: opent de wachtrij-dialoog (annuleren + ETA).
                // Alleen zichtbaar als er nummers in de wachtrij staan.
                if (uiState.pendingTracks.isNotEmpty()) {
                    // The count in the label follows pendingTracks.size, for example "Wachtrij
                    // (3)".
                    KampvuurChip(
                        label = "Wachtrij (${uiState.pendingTracks.size})",
                        selected = false,
                        onClick = { showPendingQueue = true },
                    )
                }

            }

            when {
                // The branch order matters. The skeleton and the error state appear only when
                // there are no tracks, so a refresh or an error with tracks already loaded keeps
                // the list on screen.
                uiState.isLoading && uiState.tracks.isEmpty() -> TrackListSkeleton()
                uiState.error != null && uiState.tracks.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The remember below has no key, so one message is picked each time this
                    // branch enters composition and it does not change on recomposition.
                    val errorMessages = stringArrayResource(R.array.mascot_error_pool)
                    MascotErrorState(
                        message = remember { errorMessages.random() },
                        onRetry = viewModel::refresh,
                    )
                }
                // No tracks at all offers the add-track action. Tracks that all fall outside the
                // search or filter reach the next branch, which shows only a text.
                uiState.tracks.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    val emptyMessages = stringArrayResource(R.array.mascot_empty_pool)
                    MascotEmptyState(
                        message = remember { emptyMessages.random() },
                        onAction = onAddTrack,
                        actionLabel = stringResource(R.string.tracklist_add_track),
                    )
                }
                uiState.visibleTracks.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "Niks gevonden met dit filter.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                    )
                }
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    // Extra onderruimte zodat de laatste rij niet achter de vuurknop verdwijnt.
                    contentPadding = PaddingValues(
                        top = 4.dp,
                        bottom = 4.dp + vuurknopRuimte(),
                    ),
                ) {
                    // Keying rows by id keeps each row's state attached to its track when sorting
                    // or filtering reorders the list. LazyColumn throws if two items share the
                    // same key, so ids must be unique.
                    items(uiState.visibleTracks, key = { it.id }) { track ->
                        TrackRow(
                            track = track,
                            isOnline = isOnline,
                            downloadStates = downloadStates,
                            onPlayTrack = onPlayTrack,
                            onMemberClick = onMemberClick,
                            downloadRepository = downloadRepository,
                            onOpenPhotos = onOpenPhotos,
                            onAddToPlaylist = onAddToPlaylist,
                            context = context,
                            viewModel = viewModel,
                            onCorrectName = { correctingTrack = it },
                            onShareToChannel = { sharingTrackId = it },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Skeleton-placeholders voor de eerste load: zes rijen met een 54dp-blok en twee
 * tekstregels (lang en korter), met [MascotLoadingHint] eronder.
 */
@Composable
private fun TrackListSkeleton() {
    // The skeleton roughly follows the shape of a real row: a square cover on the left and two
    // text lines on the right.
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Always six placeholder rows, whatever the number of tracks that will load.
        repeat(6) {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                SkeletonBlock(Modifier.size(54.dp), RoundedCornerShape(9.dp))
                // weight(1f) lets the text column take the width that is left after the 54dp block
                // and the 11dp start padding.
                Column(
                    Modifier.padding(start = 11.dp).weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    SkeletonBlock(Modifier.fillMaxWidth().height(14.dp))
                    // The second line is 60% of the column width, so it looks like a shorter
                    // subtitle under the title line.
                    SkeletonBlock(Modifier.fillMaxWidth(0.6f).height(12.dp))
                }
            }
        }
        // The loading hint sits below the six rows, 4dp further down on top of the 14dp spacing.
        MascotLoadingHint(Modifier.fillMaxWidth().padding(top = 4.dp))
    }
}
