/*
 * Renders the player tab and picks one of four states from the view model's UI state: a loading
 * skeleton, an error with retry, an empty queue with a call to add a track, or the full player. In
 * the full player, the queue list and a collapsing header share one Box, and a nested-scroll
 * connection converts list scrolling into a collapsed pixel offset. That offset becomes a progress
 * value from 0 to 1, which sets both the header height and the list's top padding so the list
 * starts just below the header. The header places every element by absolute start/top padding and
 * interpolates each one's position and size between the expanded and compact layouts with the Dp
 * and Float `lerp` helpers. The scrub bar keeps its own drag position and only reports a seek on a
 * tap or when a drag ends.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.EmojiPickerDialog
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.common.rememberReduceMotion
import nl.wellevik.kampvuur.ui.navigatie.plusVuurknopRuimte
import nl.wellevik.kampvuur.ui.player.components.QueueList
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.tracklist.components.ReactionChip
import nl.wellevik.kampvuur.ui.tracklist.components.VoteChip

// Fade-grenzen (in collapse-progress) voor de elementen die wegvallen bij inklappen
private const val EARLY_FADE_END = 0.3f
/**
 * Fade thresholds in progress units: the scrub thumb is gone at 0.2, the added-by row and reaction
 * chips at 0.3, and prev/next at 0.4. Past its threshold an element is no longer composed, except
 * the thumb, which is skipped once its alpha drops to 0.01 or below.
 */
private const val PREV_NEXT_FADE_END = 0.4f
private const val THUMB_FADE_END = 0.2f

// Marge tussen de bovenrand en het hoogste element (cover)
private val TOP_PADDING = 12.dp

// Marge zijkanten van de content
private val SIDE_PADDING = 16.dp

// Voorkeursgroottes van de elementen — de lerp() schaalt tussen deze en de
// compacte grootte; de eigenlijke hoogte volgt uit de voluit uitgeklapte content
// (zie [EXPANDED_TOTAL_HEIGHT]) zodat die nooit afgekapt wordt.
private val EXPANDED_ARTWORK_SIZE = 140.dp
private val EXPANDED_ARTWORK_RADIUS = 16.dp
/**
 * Also used as TRANSPORT_HEIGHT and to centre the prev/next buttons vertically beside the play
 * button, so changing it moves those buttons and grows the total expanded height.
 */
private val EXPANDED_PLAY_SIZE = 62.dp
private val PREV_NEXT_SIZE = 26.dp

// Compacte balk na inklappen
private val COMPACT_ARTWORK_SIZE = 44.dp
private val COMPACT_ARTWORK_RADIUS = 8.dp
/**
 * Header height at progress 1. The cover, title and play button are centred vertically against it,
 * and the collapsed scrub bar is placed at its bottom edge.
 */
private val COMPACT_HEIGHT = 56.dp
/**
 * Also reserves the right-hand space that the collapsed title width and the collapsed play-button
 * position are computed from.
 */
private val COMPACT_PLAY_SIZE = 34.dp

// Scrollafstand waarover de header volledig inklapt
private val COLLAPSE_DISTANCE = 90.dp

// Expliciete start-Y's per element.
private val ARTWORK_TOP = TOP_PADDING
/**
 * Each top is the previous top plus that block's height plus a gap, so resizing any block shifts
 * everything below it; TITLE_TOP works out to 12 + 140 + 13 = 165dp.
 */
private val TITLE_TOP = ARTWORK_TOP + EXPANDED_ARTWORK_SIZE + 13.dp
private val TITLE_BLOCK_HEIGHT = 48.dp      // ~2 regels
private val ARTIST_TOP = TITLE_TOP + TITLE_BLOCK_HEIGHT
private val ARTIST_BLOCK_HEIGHT = 20.dp
private val ADDED_BY_TOP = ARTIST_TOP + ARTIST_BLOCK_HEIGHT + 6.dp
private val ADDED_BY_HEIGHT = 24.dp
private val REACTIONS_TOP = ADDED_BY_TOP + ADDED_BY_HEIGHT + 10.dp
private val REACTIONS_HEIGHT = 36.dp
private val SCRUB_TOP = REACTIONS_TOP + REACTIONS_HEIGHT + 13.dp
private val SCRUB_HEIGHT = 32.dp
private val TRANSPORT_TOP = SCRUB_TOP + SCRUB_HEIGHT + 13.dp
private val TRANSPORT_HEIGHT = EXPANDED_PLAY_SIZE
/**
 * Summing the chain gives artist 213, added-by 239, reactions 273, scrub 322 and transport 367,
 * then 367 + 62 + 14 = 443dp; this is the header height at progress 0.
 */
private val EXPANDED_TOTAL_HEIGHT = TRANSPORT_TOP + TRANSPORT_HEIGHT + 14.dp // ~443.dp

/**
 * Collects the UI state and the download states as Compose state, then picks a branch in order.
 * Loading with an empty queue shows the skeleton. An error is shown only when the queue is empty,
 * so a failed refresh over a filled queue still shows the player.
 */
@Composable
fun PlayerScreen(
    viewModel: PlayerViewModel,
    snackbarHostState: SnackbarHostState,
    downloadRepository: TrackDownloadRepository,
    isReadOnly: Boolean,
    onAddTrack: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val state by viewModel.uiState.collectAsState()
    val downloads by downloadRepository.states.collectAsState()

    // Keyed on Unit, so the event collection starts once when the screen enters composition and is
    // not restarted on recomposition; a different snackbarHostState passed later is not picked up
    // by this collector.
    LaunchedEffect(Unit) {
        viewModel.events.collect(SnackbarCollector(snackbarHostState))
    }

    when {
        // Skeleton bij het eerste laden.
        state.isLoading && state.queueTracks.isEmpty() -> PlayerSkeleton(modifier)
        state.error != null && state.queueTracks.isEmpty() -> {
            // The phrase is drawn at random from the resource array once and kept by remember, so
            // it stays stable across recompositions; retry calls loadQueue on the view model.
            val vuurbrakerFrases = stringArrayResource(R.array.mascot_error_pool)
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { MascotErrorState(message = remember { vuurbrakerFrases.random() }, onRetry = viewModel::loadQueue) }
        }
        // Reached only when the queue is empty and neither the loading nor the error branch
        // matched; the action label hands control back to the caller through onAddTrack.
        state.queueTracks.isEmpty() -> {
            val legePlekFrases = stringArrayResource(R.array.mascot_empty_pool)
            Box(modifier.fillMaxSize(), Alignment.Center) {
                // Lege wachtrij: expliciet de CTA.
                MascotEmptyState(
                    message = remember { legePlekFrases.random() },
                    actionLabel = stringResource(R.string.player_add_track_action),
                    onAction = onAddTrack
                )
            }
        }
        else -> CollapsingPlayerContent(state, viewModel, downloads, isReadOnly, modifier)
    }
}

/**
 * Draws the queue list with the header laid over it. The list's top padding equals the current
 * header height, so the first item always starts just below the header.
 */
@Composable
private fun CollapsingPlayerContent(
    state: PlayerUiState,
    viewModel: PlayerViewModel,
    downloads: Map<Int, DownloadState>,
    isReadOnly: Boolean,
    modifier: Modifier
) {
    val density = LocalDensity.current
    val reduceMotion = rememberReduceMotion()
    val listState = rememberLazyListState()

    // Nested scroll deltas arrive in pixels, so the collapse distance and both header heights are
    // converted once per composition with the current density.
    val collapseDistancePx = with(density) { COLLAPSE_DISTANCE.toPx() }
    val compactHeightPx = with(density) { COMPACT_HEIGHT.toPx() }
    val expandedTotalPx = with(density) { EXPANDED_TOTAL_HEIGHT.toPx() }

    // Pixels scrolled into the collapse: 0 means fully expanded and collapseDistancePx means fully
    // collapsed. It is kept by remember, so it survives recomposition but is reset when the
    // composable leaves composition.
    var collapsedPx by remember { mutableFloatStateOf(0f) }

    // Remembered without keys, so the object keeps the collapseDistancePx from the first
    // composition, while collapsedPx is read and written through its state delegate on every call.
    val connection = remember {
        object : NestedScrollConnection {
            /**
             * Runs before the list scrolls. When the finger moves up (negative y), the header
             * collapses first and consumes only as much as is left to collapse. With a 270px
             * distance, collapsedPx 250 and available −40, the new value is clamped to 270,
             * consumed is 20, and the list receives the remaining −20.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < 0f) {
                    val newCollapsed = (collapsedPx - available.y).coerceIn(0f, collapseDistancePx)
                    val consumed = newCollapsed - collapsedPx
                    collapsedPx = newCollapsed
                    return Offset(0f, -consumed)
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Runs after the list has scrolled. A positive y left over means the list could
                // not scroll back any further, so the header expands only once the list is at its
                // top. With collapsedPx 270 and 100 left over, the new value is 170.
                if (available.y > 0f) {
                    val newCollapsed = (collapsedPx - available.y).coerceIn(0f, collapseDistancePx)
                    val delta = newCollapsed - collapsedPx
                    collapsedPx = newCollapsed
                    return Offset(0f, delta)
                }
                return Offset.Zero
            }
        }
    }

    // Clamped so that progress stays within 0..1 even if collapsedPx were ever outside its range.
    val progressRaw = (collapsedPx / collapseDistancePx).coerceIn(0f, 1f)
    // With reduced motion the header snaps instead of animating: a raw progress of 0.6 becomes 1,
    // and 0.4 becomes 0.
    val progress = if (reduceMotion) (if (progressRaw > 0.5f) 1f else 0f) else progressRaw
    // Interpolated in pixels and then converted back; at density 1 and progress 0.5 this gives
    // (443 + 56) / 2 = 249.5dp.
    val headerHeight: Dp = with(density) { lerp(expandedTotalPx, compactHeightPx, progress).toDp() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .nestedScroll(connection),
        contentAlignment = Alignment.TopStart
    ) {
        // Receives the header height as top content padding, so the padding shrinks as the header
        // collapses; reordering is turned off in read-only mode.
        QueueList(
            items = state.queueTracks,
            currentTrackId = state.currentTrackId,
            canReorder = !isReadOnly,
            downloadStates = downloads,
            shuffleSeed = state.shuffleSeed,
            onJump = viewModel::onSelectQueueItem,
            onReorder = viewModel::onReorder,
            listState = listState,
            contentPadding = PaddingValues(top = headerHeight).plusVuurknopRuimte(),
            modifier = Modifier.fillMaxSize()
        )
        // Placed after the list in the Box, so it is drawn on top of it; its opaque background
        // hides list items scrolling underneath.
        CollapsingHeader(
            current = state.currentTrack,
            state = state,
            viewModel = viewModel,
            progress = progress,
            headerHeight = headerHeight
        )
    }
}

/**
 * Header met expliciete Y-posities per element zodat de hoogte nooit afgekapt
 * wordt. Progress 0 = voluit uitgeklapt (gecentreerd), 1 = volledig ingeklapt
 * (links-uitgelijnde compacte balk). De waarde komt van de NestedScrollConnection.
 */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.CollapsingHeader(
    current: TrackDto?,
    state: PlayerUiState,
    viewModel: PlayerViewModel,
    progress: Float,
    headerHeight: Dp
) {
    // State voor de emoji-picker op het "+" reactie-blokje.
    var showAddReactionDialog by remember { mutableStateOf(false) }

    // Achtergrond dekt lijst-content achter het header.
    BoxWithConstraints(
        modifier = Modifier
            .align(Alignment.TopStart)
            .fillMaxWidth()
            .height(headerHeight)
            .background(MaterialTheme.colorScheme.background)
    ) {
        // --- Cover: behoudt corner-radius; schaal lineair 140 → 44dp ---
        val artSize = lerp(EXPANDED_ARTWORK_SIZE, COMPACT_ARTWORK_SIZE, progress)
        // The corner radius shrinks together with the size; at progress 0.5 the cover is 92dp with
        // a 12dp radius.
        val artCornerRadius = lerp(EXPANDED_ARTWORK_RADIUS, COMPACT_ARTWORK_RADIUS, progress)
        // Horizontaal: expanded = gecentreerd, collapsed = links
        val artStartExpanded = (maxWidth - EXPANDED_ARTWORK_SIZE) / 2f
        // The expanded start centres the full 140dp cover. On a 360dp-wide header that is (360 −
        // 140) / 2 = 110dp, which moves to 63dp at progress 0.5 and 16dp at progress 1.
        val artStartCollapsed = SIDE_PADDING
        val artStartX = lerp(artStartExpanded, artStartCollapsed, progress)
        // Verticaal: expanded = ARTWORK_TOP, collapsed = verticaal gecentreerd
        // in de compacte balk.
        val artTopY = lerp(
            ARTWORK_TOP,
            (COMPACT_HEIGHT - COMPACT_ARTWORK_SIZE) / 2f,
            progress
        )

        // The BoxWithConstraints aligns its children top-start, so start/top padding serves as an
        // absolute x/y position here and in every element below.
        StatusAsyncImage(
            model = current?.thumbnailUrl,
            contentDescription = null,
            modifier = Modifier
                .padding(start = artStartX, top = artTopY)
                .size(artSize)
                .clip(RoundedCornerShape(artCornerRadius))
                .background(MaterialTheme.colorScheme.surfaceVariant)
        )

        // --- Tekstblok: titel + artiest ---
        // Expanded: full-width (start padding 16, end padding 16).
        // Collapsed: naast de cover, eindigt vóór de play-knop. Tekst mag
        // over 1 regel met overflow-ellipsis.
        val collapsedTextStart = SIDE_PADDING + COMPACT_ARTWORK_SIZE + 10.dp
        // Collapsed text runs from just past the compact cover to 8dp before the compact play
        // button. At 360dp wide that is 16 + 44 + 10 = 70dp to 360 − 34 − 16 − 8 = 302dp, a width
        // of 232dp, against 328dp when expanded.
        val collapsedTextEnd = maxWidth - COMPACT_PLAY_SIZE - SIDE_PADDING - 8.dp

        val textStartExpanded = SIDE_PADDING
        val textAvailableWidthExpanded = maxWidth - SIDE_PADDING * 2f
        val textStartCollapsed = collapsedTextStart
        val textAvailableWidthCollapsed = collapsedTextEnd - collapsedTextStart

        val textStartX = lerp(textStartExpanded, textStartCollapsed, progress)
        val textWidth = lerp(textAvailableWidthExpanded, textAvailableWidthCollapsed, progress)

        val titleFontSize = 18.sp
        // Alignment cannot be interpolated, so it flips at the midpoint. The scaling pivots below
        // flip with it, so the text shrinks toward its centre before 0.5 and toward its left edge
        // after.
        val titleAlign = if (progress < 0.5f) TextAlign.Center else TextAlign.Start
        // graphicsLayer scaling changes only the drawing, not the layout, so the title still
        // measures as 18sp text. At progress 1 it draws at 18 × 14/18 = 14sp, and the 14sp artist
        // draws at about 11.5sp.
        val titleScale = lerp(1f, 14f / 18f, progress)
        val artistScale = lerp(1f, 0.8214286f, progress)

        // Titel-positie: expanded-top volgt TITLE_TOP; compacte balk centreert verticaal
        val titleTextTopExpanded = TITLE_TOP
        // The compact title top is (56 − 34) / 2 = 11dp from the top of the bar.
        val titleTextTopCollapsed = (COMPACT_HEIGHT - 34.dp) / 2f
        val titleTop = lerp(titleTextTopExpanded, titleTextTopCollapsed, progress)

        Column(
            modifier = Modifier
                .padding(start = textStartX, top = titleTop)
                .width(textWidth)
        ) {
            // An empty title is shown when there is no current track; the text drops from two
            // lines to one at the same midpoint as the alignment flip.
            Text(
                text = current?.title ?: "",
                fontSize = titleFontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = if (progress < 0.5f) 2 else 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = titleAlign,
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer {
                        scaleX = titleScale
                        scaleY = titleScale
                        transformOrigin = TransformOrigin(
                            pivotFractionX = if (titleAlign == TextAlign.Center) 0.5f else 0f,
                            pivotFractionY = 0f
                        )
                    }
            )
            // The artist falls back to the channel title; if both are null, the second line is
            // left out entirely.
            val artistName = current?.artist ?: current?.channelTitle
            if (artistName != null) {
                Text(
                    text = artistName,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = titleAlign,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 2.dp)
                        .graphicsLayer {
                            scaleX = artistScale
                            scaleY = artistScale
                            transformOrigin = TransformOrigin(
                                pivotFractionX = if (titleAlign == TextAlign.Center) 0.5f else 0f,
                                pivotFractionY = 0f
                            )
                        }
                )
            }
        }

        // --- "Toegevoegd door" ---
        val addedByFadeT = (progress / EARLY_FADE_END).coerceIn(0f, 1f)
        // The fade value runs from 0 to 1 over the first 0.3 of progress, so at progress 0.15 the
        // alpha is 0.5. From 0.3 on, the row is removed from composition rather than drawn
        // invisibly.
        if (current != null && progress < EARLY_FADE_END) {
            val addedByAlpha = 1f - addedByFadeT
            Column(
                modifier = Modifier
                    .padding(top = ADDED_BY_TOP)
                    .fillMaxWidth()
                    .alpha(addedByAlpha)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    // Only the name is passed; the avatar URL is always null here.
                    MemberAvatar(avatarUrl = null, name = current.addedByName, size = 18.dp)
                    Text(
                        text = "Toegevoegd door ${current.addedByName}",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(start = 6.dp)
                    )
                }
            }
        }

        // --- Reactie-chips ---
        // Rij van stemmen + reacties + "+" toevoegen-knop.
        if (current != null && progress < EARLY_FADE_END) {
            // Uses the same 0.3 threshold and linear fade as the added-by row, so both disappear
            // together.
            val reactiesAlpha = 1f - (progress / EARLY_FADE_END).coerceIn(0f, 1f)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(top = REACTIONS_TOP)
                    .align(Alignment.TopCenter)
                    .alpha(reactiesAlpha)
            ) {
                // The current myVote is passed along, so the view model receives the state being
                // toggled from.
                VoteChip(
                    count = current.voteCount,
                    mine = current.myVote,
                    names = current.voterNames,
                    onClick = { viewModel.onToggleVote(current.id, current.myVote) }
                )
                // One chip per reaction entry, in the collection's iteration order; tapping a chip
                // toggles that emoji for the current track.
                current.reactions.forEach { (emoji, summary) ->
                    ReactionChip(
                        emoji = emoji,
                        count = summary.count,
                        mine = summary.mine,
                        names = summary.names,
                        onClick = { viewModel.onToggleReaction(current.id, emoji) }
                    )
                }
                // Only sets the dialog flag; the picker itself is composed after the header box.
                IconButton(
                    onClick = { showAddReactionDialog = true },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Filled.AddReaction,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }

        // --- Scrub bar + tijden (inline) ---
        val scrubberExpandedPad = SIDE_PADDING
        // When collapsed, the scrub bar loses its side padding and spans the full header width.
        val scrubberCollapsedPad = 0.dp
        val scrubberPadStart = lerp(scrubberExpandedPad, scrubberCollapsedPad, progress)
        val scrubberWidth = maxWidth - scrubberPadStart * 2f
        val scrubberBarHeight = lerp(4.dp, 2.dp, progress)
        val scrubberTopExpanded = SCRUB_TOP
        // Puts the collapsed bar at the bottom of the compact bar: 56 − 2 = 54dp.
        val scrubberTopCollapsed = COMPACT_HEIGHT - scrubberBarHeight
        val scrubberTop = lerp(scrubberTopExpanded, scrubberTopCollapsed, progress)
        // The thumb fades twice as fast as the added-by row: alpha 0.5 at progress 0.1 and 0 at
        // 0.2.
        val scrubberThumbAlpha = 1f - (progress / THUMB_FADE_END).coerceIn(0f, 1f)

        // Elapsed and total times are shown only before the midpoint.
        InlineScrubBar(
            positionMs = state.positionMs,
            durationMs = state.durationMs,
            onSeekTo = viewModel::onSeekTo,
            barHeight = scrubberBarHeight,
            thumbAlpha = scrubberThumbAlpha,
            showTimes = progress < 0.5f,
            modifier = Modifier
                .padding(start = scrubberPadStart, top = scrubberTop)
                .width(scrubberWidth)
        )

        // --- Vorige / Volgende knoppen ---
        if (progress < PREV_NEXT_FADE_END) {
            // Alpha and scale share one fraction over 0..0.4. At progress 0.2 the buttons are at
            // alpha 0.5 and scale 0.925.
            val sideAlpha = 1f - (progress / PREV_NEXT_FADE_END).coerceIn(0f, 1f)
            val sideScale = lerp(1f, 0.85f, (progress / PREV_NEXT_FADE_END).coerceIn(0f, 1f))
            val gap = 8.dp
            // The buttons are placed around the expanded play button and stay at those positions
            // while fading. At 360dp wide: previous starts at 180 − 31 − 8 − 26 = 115dp, next at
            // 180 + 31 + 8 = 219dp, and both tops at 367 + (62 − 26) / 2 = 385dp.
            val midX = maxWidth / 2f
            val prevStartX = midX - EXPANDED_PLAY_SIZE / 2f - gap - PREV_NEXT_SIZE
            val nextStartX = midX + EXPANDED_PLAY_SIZE / 2f + gap
            val sideTopY = TRANSPORT_TOP + (EXPANDED_PLAY_SIZE - PREV_NEXT_SIZE) / 2f

            // Scaling in graphicsLayer does not move the button's layout box, so it shrinks around
            // its own centre at a fixed position.
            IconButton(
                onClick = { viewModel.onPrevious() },
                modifier = Modifier
                    .padding(start = prevStartX, top = sideTopY)
                    .size(PREV_NEXT_SIZE)
                    .alpha(sideAlpha)
                    .graphicsLayer { scaleX = sideScale; scaleY = sideScale }
            ) {
                Icon(
                    Icons.Filled.SkipPrevious,
                    contentDescription = "Vorige",
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.size(20.dp)
                )
            }
            IconButton(
                onClick = { viewModel.onNext() },
                modifier = Modifier
                    .padding(start = nextStartX, top = sideTopY)
                    .size(PREV_NEXT_SIZE)
                    .alpha(sideAlpha)
                    .graphicsLayer { scaleX = sideScale; scaleY = sideScale }
            ) {
                Icon(
                    Icons.Filled.SkipNext,
                    contentDescription = "Volgende",
                    tint = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // --- Play/pause: expanded gecentreerd → compact rechts ---
        val playTargetExpandedStart = maxWidth / 2f - EXPANDED_PLAY_SIZE / 2f
        // The play button travels from the centre to the right edge. At 360dp wide its start goes
        // from 149dp to 310dp and its top from 367dp to 11dp, giving 229.5dp and 189dp at progress
        // 0.5.
        val playTargetCollapsedStart = maxWidth - COMPACT_PLAY_SIZE - SIDE_PADDING
        val playTargetExpandedTop = TRANSPORT_TOP
        val playTargetCollapsedTop = (COMPACT_HEIGHT - COMPACT_PLAY_SIZE) / 2f

        val playSize = lerp(EXPANDED_PLAY_SIZE, COMPACT_PLAY_SIZE, progress)
        val playIconSize = lerp(30.dp, 18.dp, progress)
        val playStartX = lerp(playTargetExpandedStart, playTargetCollapsedStart, progress)
        val playTopY = lerp(playTargetExpandedTop, playTargetCollapsedTop, progress)

        // The icon colour and the buffering spinner colour are both BackgroundDark, so they match
        // on the primary-coloured button.
        val playButtonColors = IconButtonDefaults.filledIconButtonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = BackgroundDark
        )
        FilledIconButton(
            onClick = { viewModel.onPlayPause() },
            modifier = Modifier
                .padding(start = playStartX, top = playTopY)
                .size(playSize),
            colors = playButtonColors
        ) {
            // While buffering, a spinner of the same size as the icon replaces it; the button
            // still calls onPlayPause.
            if (state.isBuffering) {
                CircularProgressIndicator(
                    modifier = Modifier.size(playIconSize),
                    color = BackgroundDark,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (state.isPlaying) "Pauzeren" else "Afspelen",
                    modifier = Modifier.size(playIconSize)
                )
            }
        }
    }

    // Composed outside the header box, so the dialog is not limited by the header height. It needs
    // a current track. Picking an emoji closes the dialog and then toggles that reaction, so
    // picking one that is already mine removes it.
    if (showAddReactionDialog && current != null) {
        EmojiPickerDialog(
            onDismiss = { showAddReactionDialog = false },
            onEmojiPicked = { emoji ->
                showAddReactionDialog = false
                viewModel.onToggleReaction(current.id, emoji)
            }
        )
    }
}

/**
 * Inline scrub-bar met custom pointer-gestures: `detectTapGestures` +
 * `detectDragGestures` geven seek op tap en live drag.
 *
 * @param barHeight 4dp in expanded state, 2dp na collapse
 * @param thumbAlpha 1.0 uitgeklapt, fadet naar 0 bij inklappen (alleen balk)
 * @param showTimes toon tijden-labels onder de balk wanneer uitgeklapt
 */
@Composable
private fun InlineScrubBar(
    positionMs: Long,
    durationMs: Long,
    onSeekTo: (Long) -> Unit,
    barHeight: Dp,
    thumbAlpha: Float,
    showTimes: Boolean,
    modifier: Modifier = Modifier
) {
    // Live drag-state — null = niet aan het slepen, anders de gesleepte positie
    var dragPositionMs by remember { mutableStateOf<Long?>(null) }
    // During a drag the finger position is shown instead of the playback position, so the fill,
    // thumb and elapsed time follow the finger.
    val displayMs = dragPositionMs ?: positionMs
    // The duration is kept at least 1 to avoid dividing by zero. With duration 0 and position
    // 5000, progress is 5000 and is clamped to 1.
    val safeDur = durationMs.coerceAtLeast(1L)
    val progress = (displayMs.toFloat() / safeDur).coerceIn(0f, 1f)

    Column(modifier = modifier) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp) // grotere touch-target; bar wordt visueel binnenin getekend
                .pointerInput(safeDur) {
                    // A tap seeks at once to its fraction of the width. A tap at 75px on a
                    // 300px-wide bar of a 200000ms track seeks to 0.25 × 200000 = 50000ms. The
                    // detectors are keyed on safeDur, so they restart when the duration changes.
                    detectTapGestures { offset ->
                        val p = (offset.x / size.width).coerceIn(0f, 1f)
                        onSeekTo((p * safeDur).toLong())
                    }
                }
                .pointerInput(safeDur) {
                    // While dragging, only the local position changes and no seek is sent. One
                    // seek is sent when the drag ends, and a cancelled drag returns to the
                    // playback position without seeking. Each move is consumed so that other
                    // pointer handlers skip it.
                    detectDragGestures(
                        onDrag = { change, _ ->
                            change.consume()
                            val p = (change.position.x / size.width).coerceIn(0f, 1f)
                            dragPositionMs = (p * safeDur).toLong()
                        },
                        onDragEnd = {
                            dragPositionMs?.let { onSeekTo(it) }
                            dragPositionMs = null
                        },
                        onDragCancel = { dragPositionMs = null }
                    )
                },
            contentAlignment = Alignment.CenterStart
        ) {
            // Achtergrond-track
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(barHeight)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.outline)
            )
            // Voortgang (fill)
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .height(barHeight)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
            // Thumb — verschuift mee met progress
            if (thumbAlpha > 0.01f) {
                // BoxWithConstraints scope geeft toegang tot `maxWidth`. Berekening:
                // progress * (totalWidth - thumb-size). Alignment.CenterStart kan we niet
                // gebruiken voor dynamische fractie, daarom padding-start met fractie.
                val thumbSize = 10.dp
                // The thumb's travel is the width minus the thumb size, so it stays inside the bar
                // at 100%. On a 328dp bar at progress 0.5 it starts at 159dp.
                val thumbStart = (maxWidth - thumbSize) * progress
                Box(
                    modifier = Modifier
                        .padding(start = thumbStart)
                        .size(thumbSize)
                        .alpha(thumbAlpha)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary)
                )
            }
        }

        // The elapsed label uses displayMs, so it follows the finger while dragging; the total
        // comes from durationMs as given, not from safeDur.
        if (showTimes) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    formatMillis(displayMs),
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    formatMillis(durationMs),
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * The cover placeholder uses the expanded artwork size and radius, so it matches the cover the
 * full player shows at progress 0.
 */
@Composable
private fun PlayerSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp)
    ) {
        SkeletonBlock(
            modifier = Modifier
                .size(EXPANDED_ARTWORK_SIZE)
                .align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(EXPANDED_ARTWORK_RADIUS)
        )
        SkeletonBlock(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .height(18.dp)
                .align(Alignment.CenterHorizontally)
                .padding(top = 16.dp)
        )
        SkeletonBlock(
            modifier = Modifier
                .fillMaxWidth(0.4f)
                .height(14.dp)
                .align(Alignment.CenterHorizontally)
                .padding(top = 8.dp)
        )
        MascotLoadingHint(
            Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(top = 24.dp)
        )
    }
}

// Lineaire interpolatie voor Dp
private fun lerp(start: Dp, stop: Dp, fraction: Float): Dp =
    start + (stop - start) * fraction

// Lineaire interpolatie voor Float
private fun lerp(start: Float, stop: Float, fraction: Float): Float =
    start + (stop - start) * fraction
