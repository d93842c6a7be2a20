/*
 * Renders the "Wachtrij" room from LanQueueViewModel: it collects uiState, draws a header, an
 * optional filter row, a single content area chosen among loading, error, empty and list, and a
 * bottom bar. Each user action (filter, vote, sort, add, retry) goes straight to a view model
 * method, and the redrawn screen comes from the next uiState. One-off results come separately
 * through viewModel.events and are shown as snackbars. The isGuest flag hides the filter row, the
 * vote buttons and the bottom bar together. The add sheet is driven by a local flag that is owned
 * here, not by the view model.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.OfflineBanner
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import nl.wellevik.kampvuur.ui.theme.fredoka
import nl.wellevik.kampvuur.ui.tracklist.AddTrackSheet

/** "Wachtrij" room — header, my-tracks filter, Speelt-nu card, queue, bottom bar. */
@Composable
fun LanQueueScreen(
    viewModel: LanQueueViewModel,
    isOnline: Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every new uiState value recomposes the whole screen, so all derived values below (counts,
    // minutes, branch choice) are recomputed from the same snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so that snackbars queued by the event collector survive recomposition instead of
    // being attached to a fresh host each time.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Only this composable opens and closes the sheet; it is set by the bottom bar's add button
    // and cleared on dismiss or submit.
    var showAddSheet by remember { mutableStateOf(false) }

    // Keep the screen awake while this room is open; the flag is
    // cleared again on disposal.
    val view = LocalView.current
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        onDispose { view.keepScreenOn = false }
    }

    // Runs once for as long as the screen stays in composition and is cancelled when it leaves.
    // Each event gets its own launched coroutine because showSnackbar suspends until the snackbar
    // is dismissed. Showing it inline would stall collection of later events; the host still shows
    // them one at a time.
    LaunchedEffect(Unit) {
        viewModel.events.collect {
            when (it) {
                is LanQueueEvent.Added                 -> scope.launch { snackbar.showSnackbar("Toegevoegd aan de wachtrij!") }
        is LanQueueEvent.Error                 -> scope.launch { snackbar.showSnackbar(it.message) }
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            if (!isOnline) OfflineBanner()
            // The count and minutes use the full queue, not visibleQueue, so the header ignores
            // the filter. Null durations count as 0, and the integer division truncates: 150 s +
            // 200 s = 350 s gives 5 min.
            QueueHeader(
                count = uiState.queue.size,
                minutes = uiState.queue.sumOf { it.durationSeconds ?: 0 } / 60,
                onBack = onBack,
            )
            // Guests never see the filter, so for them the filter value stays whatever the view
            // model holds.
            if (!uiState.isGuest) {
                FilterRow(
                    filter = uiState.filter,
                    myTrackCount = uiState.myTrackCount,
                    onSetFilter = viewModel::onSetFilter,
                )
            }
            when {
                // Loading skeleton while the queue is still empty.
                uiState.isLoading && uiState.queue.isEmpty() -> QueueSkeleton()
                // The order of the branches matters: loading wins over an error, and an error is
                // shown only while there is no queue data at all. A failed refresh with data
                // already loaded keeps showing the list. The fallback text is needed because the
                // delegated uiState gives no smart cast to non-null.
                uiState.error != null && uiState.queue.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        MascotErrorState(uiState.error ?: "Dat ging niet goed", onRetry = { viewModel.refresh() })
                    }
                // Tested on visibleQueue, so the "Mijn tracks" filter with none of the user's own
                // tracks shows the empty state even when other tracks are queued. The now-playing
                // card is then not shown either, because it lives inside the list branch.
                uiState.visibleQueue.isEmpty() ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) { MascotEmptyState("Nog niets in de wachtrij.") }
                else -> LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                ) {
                    // The now-playing card is the first list item, so it scrolls away with the
                    // queue; it is omitted when nowPlaying or its track is null.
                    uiState.nowPlaying?.track?.let { track ->
                        item(key = "speelt-nu") {
                            // The third argument is the remaining time, not the track length;
                            // NowPlayingRow formats whatever seconds it receives.
                            NowPlayingRow(track.title, track.thumbnailUrl, uiState.nowPlayingRemainingSeconds)
                        }
                    }
                    // Keyed by track id so that rows keep their identity when votes reorder the
                    // queue. The position is index + 1 within the visible list, so under a filter
                    // the numbers count only the filtered tracks.
                    itemsIndexed(uiState.visibleQueue, key = { _, t -> t.id }) { index, track ->
                        QueueRow(
                            position = index + 1,
                            track = track,
                            canVote = !uiState.isGuest,
                            onUpvote = { viewModel.onBoost(track.id) },
                            onDownvote = { viewModel.onDemote(track.id) },
                        )
                    }
                }
            }
            // The sort toggle and the add button go together, so guests can neither add nor change
            // the order.
            if (!uiState.isGuest) {
                QueueBottomBar(
                    sortByAddedAt = uiState.sortByAddedAt,
                    onAddClick = { showAddSheet = true },
                    onToggleSort = viewModel::onToggleSort,
                )
            }
        }

        // Placed in the outer Box rather than the Column so the snackbar overlays the content at
        // the bottom instead of taking layout space.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter)) { data -> Snackbar(data) }
    }

    // The sheet is closed before onAddTrack is called. Success or failure of the add arrives later
    // as an Added or Error event and is shown as a snackbar.
    if (showAddSheet) {
        AddTrackSheet(
            onDismiss = { showAddSheet = false },
            onAdd = { url, playNext ->
                showAddSheet = false
                viewModel.onAddTrack(url, playNext)
            },
            onSearchYoutube = viewModel::searchYoutube,
        )
    }
}

@Composable
/**
 * This composable renders the header of the queue screen
 *
 * Design:
 * 1. Displays a back button
 * 2. Shows the "Wachtrij" (Queue) title
 * 3. Shows current queue stats (track count and duration)
 */
private fun QueueHeader(count: Int, minutes: Int, onBack: () -> Unit) {
    // The weighted title takes the free width, which pushes the stats text against the end
    // padding. The stats arrive already computed (minutes already truncated).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 48 dp size gives the back arrow a full touch target, although the icon itself is
        // smaller.
        IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "Terug")
        }
        Text(
            "Wachtrij",
            modifier = Modifier.weight(1f),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = fredoka,
        )
        Text(
            text = "$count tracks \u00b7 $minutes min",
            color = LocalKampvuurExtraColors.current.dimmedText,
            fontSize = 11.sp,
        )
    }
}

@Composable
/**
 * This composable renders a filter row for queue display modes
 *
 * Design:
 * 1. Displays two filter buttons (All and My Tracks)
 * 2. Shows track count for the user's tracks
 * 3. Indicates the currently selected filter
 */
private fun FilterRow(
    filter: LanQueueFilter,
    myTrackCount: Int,
    onSetFilter: (LanQueueFilter) -> Unit,
) {
    // The chips show the selection only through the filter argument; tapping the chip that is
    // already selected calls onSetFilter again with the same value.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        item {
            FilterChip(
                selected = filter == LanQueueFilter.ALLES,
                onClick = { onSetFilter(LanQueueFilter.ALLES) },
                label = { Text("Alles") },
            )
        }
        item {
            FilterChip(
                selected = filter == LanQueueFilter.VAN_MIJ,
                onClick = { onSetFilter(LanQueueFilter.VAN_MIJ) },
                label = { Text("Mijn tracks \u00b7 $myTrackCount") },
            )
        }
    }
}

@Composable
/**
 * This composable renders a horizontal layout displaying the currently playing track
 *
 * Design:
 * 1. Displays the track thumbnail (if available)
 * 2. Shows the track title
 * 3. Displays song duration and playing status
 */
private fun NowPlayingRow(title: String, thumbnailUrl: String?, durationSeconds: Int?) {
    // Modifier order sets the spacing: the first vertical padding sits outside the background and
    // border and spaces the card from the list. The last 10 dp padding sits inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
            .background(
                LocalKampvuurExtraColors.current.cardGradientTop,
                RoundedCornerShape(12.dp),
            )
            .border(
                BorderStroke(1.dp, MaterialTheme.colorScheme.primaryContainer),
                RoundedCornerShape(12.dp),
            )
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.TopStart,
        ) {
            // Without a thumbnail the 34 dp square stays as a plain surface-coloured placeholder,
            // so the title does not shift.
            thumbnailUrl?.let {
                StatusAsyncImage(
                    model = absoluteUrl(it),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
        ) {
            Text(title, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Worked example: 125 s gives m = 2 and s = "05", so the line reads "speelt nu · nog
            // 2:05". With null, the suffix is empty and only "speelt nu" is shown.
            val suffix = durationSeconds?.let {
                val m = it / 60
                val s = (it % 60).toString().padStart(2, '0')
                " \u00b7 nog $m:$s"
            } ?: ""
            Text("speelt nu$suffix", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
        }
    }
}

@Composable
/**
 * This composable renders a single row in the music queue list
 *
 * Design:
 * 1. Displays the queue position
 * 2. Shows the track thumbnail (if available)
 * 3. Shows the title of the track and who added it
 * 4. Provides vote buttons (upvote/downvote) when permitted
 */
private fun QueueRow(
    position: Int,
    track: TrackDto,
    canVote: Boolean,
    onUpvote: () -> Unit,
    onDownvote: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 16 dp, end-aligned slot keeps thumbnails and titles lined up for one- and
        // two-digit positions.
        Text(
            text = position.toString(),
            modifier = Modifier.width(16.dp),
            color = LocalKampvuurExtraColors.current.dimmedText,
            fontSize = 11.5.sp,
            textAlign = TextAlign.End,
        )
        Box(
            modifier = Modifier
                .padding(start = 9.dp)
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.TopStart,
        ) {
            // The thumbnail string is passed through absoluteUrl before loading; a null thumbnail
            // leaves the surfaceVariant square empty.
            track.thumbnailUrl?.let {
                StatusAsyncImage(
                    model = absoluteUrl(it),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp),
        ) {
            Text(track.title, fontSize = 13.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // A missing artist is shown as "onbekend"; addedByName is interpolated as given.
            Text(
                text = "${track.artist ?: "onbekend"} \u00b7 van ${track.addedByName}",
                color = LocalKampvuurExtraColors.current.dimmedText,
                fontSize = 10.5.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // Both buttons only forward the click to the callbacks; any vote result shows up through a
        // later uiState.
        if (canVote) {
            VoteButton(
                icon = Icons.Filled.ArrowUpward,
                tint = LocalKampvuurExtraColors.current.success,
                onClick = onUpvote,
                contentDescription = "Stem omhoog",
            )
            VoteButton(
                icon = Icons.Filled.ArrowDownward,
                tint = MaterialTheme.colorScheme.error,
                onClick = onDownvote,
                contentDescription = "Stem omlaag",
                modifier = Modifier.padding(start = 6.dp),
            )
        }
    }
}

@Composable
private fun VoteButton(
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // The outer 48 dp box reserves touch-target space, but clickable sits on the inner 30 dp
    // circle, so only the circle reacts. Clipping before clickable keeps the ripple circular.
    Box(modifier = modifier.size(48.dp), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .border(1.dp, tint, CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(14.dp), tint = tint)
        }
    }
}

@Composable
/**
 * This composable displays a row containing controls for managing a music queue
 *
 * Design:
 * 1. Displays a primary action button for adding new tracks to the queue
 * 2. Shows a secondary control for toggling the sort order of the queue
 */
private fun QueueBottomBar(sortByAddedAt: Boolean, onAddClick: () -> Unit, onToggleSort: () -> Unit) {
    // The border is drawn before the padding, so it traces the bar's full outer edge and separates
    // it from the list above.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted add button takes all width left over by the fixed 44 dp sort button and the
        // 9 dp spacing.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(44.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.primary)
                .clickable(onClick = onAddClick),
            contentAlignment = Alignment.Center,
        ) { Text("+ Zet er iets in", fontSize = 13.5.sp, fontWeight = FontWeight.Bold, color = BackgroundDark) }
        IconButton(
            onClick = onToggleSort,
            modifier = Modifier
                .size(44.dp)
                .border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline), RoundedCornerShape(10.dp)),
        ) {
            Icon(
                Icons.Filled.Sort,
                contentDescription = if (sortByAddedAt) "Sorteren op stemmen" else "Sorteren op volgorde van toevoegen",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Skeleton rows shown while [LanQueueUiState.isLoading] with an empty queue. */
@Composable
private fun QueueSkeleton() {
    // Five 52 dp blocks are shown; only the first skips the top padding, so the 10 dp gaps fall
    // between blocks and not above the first one.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        repeat(5) { index ->
            SkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (index == 0) 0.dp else 10.dp)
                    .height(52.dp),
                shape = RoundedCornerShape(8.dp),
            )
        }
    }
}
