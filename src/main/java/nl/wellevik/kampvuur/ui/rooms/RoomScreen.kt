/*
 * Renders a shared listening room from the flow exposed by RoomViewModel.uiState, choosing one
 * body among a closed-room message, a loading skeleton, the playing view and a "no track" prompt.
 * User actions go straight back to the view model as calls for seek, play/pause, re-sync, track
 * selection and closing the room. Two screen-local flags open the track picker sheet and the
 * close-confirmation dialog, and neither flag is stored in the view model. Host rights are worked
 * out on every recomposition by comparing the room's host id with the current member id, and they
 * decide which controls appear. Leaving the composition tells the view model to leave the room.
 */
package nl.wellevik.kampvuur.ui.rooms

import androidx.compose.foundation.Image
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.util.trackMatches
import nl.wellevik.kampvuur.network.dto.RoomDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage
import nl.wellevik.kampvuur.ui.player.components.ScrubBar
import nl.wellevik.kampvuur.ui.theme.BackgroundDark
import nl.wellevik.kampvuur.ui.theme.fredoka

/** Top-rounded shape of the track picker sheet. */
private val SheetShape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)

/** Scrim color behind the track picker sheet. */
private val SheetScrimColor = Color(0xA80A0706)

/**
 * Room surface: a header with the host's name and member count, followed by a
 * closed-room message, a loading skeleton, the current track with its controls,
 * or a "no track chosen" prompt. The host can close the room and pick tracks.
 */
@Composable
fun RoomScreen(
    viewModel: RoomViewModel,
    currentMemberId: Int,
    onBack: () -> Unit,
) {
    // collectAsState re-reads the view model's state flow, so every change to room, loading flag,
    // position or closed reason recomposes this whole screen.
    val state by viewModel.uiState.collectAsState()
    val room = state.room
    // While the room is still null the comparison is null == currentMemberId, which is false, so
    // no host controls show until room data arrives.
    val isHost = room?.hostMemberId == currentMemberId
    // Held with remember, so the flag survives recomposition but resets to false if the screen
    // leaves and re-enters the composition.
    var showCloseConfirm by remember { mutableStateOf(false) }
    // Only this flag opens the picker; both the playing view and the empty prompt set it through
    // their onChooseTrack callbacks.
    var pickerOpen by remember { mutableStateOf(false) }

    // Leave the room when this screen leaves the composition.
    DisposableEffect(Unit) {
        // Keyed on Unit, so the effect is set up once and onLeave runs exactly once, when the
        // screen is disposed, not on each recomposition.
        onDispose { viewModel.onLeave() }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // With no room yet, the header gets a null host name and a member count of 0 instead of
        // waiting for data.
        RoomHeader(
            hostName = room?.hostName,
            memberCount = room?.memberCount ?: 0,
            isHost = isHost,
            onBack = onBack,
            onCloseRoom = { showCloseConfirm = true },
        )
        // Branch order matters: closed reasons are checked before loading, so a closed or missing
        // room shows its message even when room is null or loading is still true.
        when {
            // If room is already null here, orEmpty fills the host-name slot of the string with an
            // empty value rather than the text "null".
            state.closedReason == RoomClosedReason.HostClosed -> {
                // The host closed the room: show a message with a back button.
                RoomMessageState(
                    text = stringResource(R.string.room_host_closed, room?.hostName.orEmpty()),
                    onBack = onBack,
                )
            }
            state.closedReason == RoomClosedReason.NotFound -> {
                // The room no longer exists.
                RoomMessageState(
                    text = stringResource(R.string.room_not_found),
                    onBack = onBack,
                )
            }
            // A null room always falls to the skeleton once neither closed reason applies, which
            // lets the branches below use room without null checks.
            state.isLoading || room == null -> RoomSkeleton()
            // The playing view is chosen from the room's currentTrackId, not from
            // state.currentTrack; the full track may still be null, and RoomPlayingContent falls
            // back for that case.
            room.currentTrackId != null -> {
                RoomPlayingContent(
                    state = state,
                    room = room,
                    isHost = isHost,
                    onSeek = viewModel::onHostSeek,
                    onPlayPause = viewModel::onHostPlayPause,
                    onChooseTrack = { pickerOpen = true },
                    onResync = viewModel::onResync,
                )
            }
            else -> {
                // Reached when the room is loaded and open but has no currentTrackId; visitors see
                // only the prompt text.
                NoTrackChosen(isHost = isHost, onChooseTrack = { pickerOpen = true })
            }
        }
    }

    // The host's track picker sheet.
    if (pickerOpen) {
        // The sheet is in the composition only while pickerOpen is true, so its own remembered
        // filter text is dropped each time it closes.
        TrackPickerSheet(
            tracks = state.availableTracks,
            onDismiss = { pickerOpen = false },
            onPick = { index ->
                pickerOpen = false
                viewModel.onHostSelectTrack(index)
            },
        )
    }

    // The dialog needs an explicit confirm before onCloseRoom runs; dismissing it by tapping
    // outside or pressing Cancel only clears the flag.
    if (showCloseConfirm) {
        AlertDialog(
            onDismissRequest = { showCloseConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showCloseConfirm = false
                    viewModel.onCloseRoom()
                }) { Text(stringResource(R.string.room_close)) }
            },
            dismissButton = {
                TextButton(onClick = { showCloseConfirm = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.room_close_confirm_title)) },
            text = { Text(stringResource(R.string.room_close_confirm_body)) },
        )
    }
}

/**
 * Top bar with a back button, a title built from the host name, the member count and, for the
 * host, a close-room button that only raises the confirmation dialog through onCloseRoom.
 */
@Composable
private fun RoomHeader(
    hostName: String?,
    memberCount: Int,
    isHost: Boolean,
    onBack: () -> Unit,
    onCloseRoom: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.room_leave),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        // weight(1f) lets the title column take all space between the back button and the optional
        // close button, which is why the ellipsis on the title can take effect.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null host name gives an empty title, not a formatted string with a blank name; the
            // title is kept to one line.
            Text(
                text = hostName?.let { stringResource(R.string.room_title, it) }.orEmpty(),
                fontFamily = fredoka,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The member count is passed as a format argument, so a value of 0 while loading is
            // shown as is.
            Text(
                text = stringResource(R.string.room_member_count, memberCount),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only the host can close the room.
        if (isHost) {
            TextButton(onClick = onCloseRoom) {
                Text(stringResource(R.string.room_close))
            }
        }
    }
}

/**
 * Full-screen centred message for a room that is closed or not found, with the empty mascot image,
 * the given text and a pill-shaped back button wired to onBack.
 */
@Composable
private fun RoomMessageState(text: String, onBack: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(R.drawable.mascot_empty),
                contentDescription = null,
                modifier = Modifier.size(72.dp),
            )
            Text(
                text = text,
                modifier = Modifier.padding(top = 10.dp),
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // The 999.dp corner radius is larger than any button height, so the corners meet in a
            // full pill shape.
            Button(
                onClick = onBack,
                modifier = Modifier.padding(top = 14.dp),
                shape = RoundedCornerShape(999.dp),
            ) { Text(stringResource(R.string.room_back)) }
        }
    }
}

/**
 * Placeholder shown while loading or before the room arrives, laid out like the playing view: a
 * 196.dp cover block, a title bar at 70% width and a mascot loading hint.
 */
@Composable
private fun RoomSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SkeletonBlock(
            modifier = Modifier
                .size(196.dp)
                .align(Alignment.CenterHorizontally),
            shape = RoundedCornerShape(18.dp),
        )
        // heightIn(min = 18.dp) gives the title placeholder a visible height, since a
        // SkeletonBlock sized only by width would have no height from content.
        SkeletonBlock(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .padding(top = 16.dp)
                .align(Alignment.CenterHorizontally)
                .heightIn(min = 18.dp),
        )
        MascotLoadingHint(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(top = 24.dp),
        )
    }
}

/**
 * Empty state for an open room with no current track; only the host gets the button that opens the
 * track picker.
 */
@Composable
private fun NoTrackChosen(isHost: Boolean, onChooseTrack: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(R.drawable.mascot_empty),
                contentDescription = null,
                modifier = Modifier.size(80.dp),
            )
            Text(
                text = stringResource(R.string.room_no_track),
                modifier = Modifier.padding(top = 10.dp),
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only the host can pick a track.
            if (isHost) {
                OutlinedButton(
                    onClick = onChooseTrack,
                    modifier = Modifier.padding(top = 14.dp),
                    shape = RoundedCornerShape(999.dp),
                ) { Text(stringResource(R.string.room_pick_track)) }
            }
        }
    }
}

/**
 * The running-room content: cover, title, artist, the host's avatar with the
 * member count, the scrub bar, and the controls — the host's track picker and
 * play/pause, a re-sync button for out-of-sync visitors, or a hint naming the host.
 */
@Composable
private fun RoomPlayingContent(
    state: RoomUiState,
    room: RoomDto,
    isHost: Boolean,
    onSeek: (Long) -> Unit,
    onPlayPause: () -> Unit,
    onChooseTrack: () -> Unit,
    onResync: () -> Unit,
) {
    // May be null while the room already reports a current track id, so every field read below is
    // null-safe.
    val track = state.currentTrack
    // The column scrolls vertically so the cover, texts, scrub bar and controls stay reachable on
    // short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A null thumbnail URL is passed through as a null model; the surfaceVariant background
        // fills the clipped 196.dp square behind whatever image appears.
        StatusAsyncImage(
            model = track?.thumbnailUrl,
            contentDescription = null,
            modifier = Modifier
                .size(196.dp)
                .align(Alignment.CenterHorizontally)
                .clip(RoundedCornerShape(18.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        )
        // Falls back to the room's own currentTrackTitle when the full track is not known, and to
        // an empty string when both are missing.
        Text(
            text = track?.title ?: room.currentTrackTitle.orEmpty(),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 13.dp),
        )
        (track?.artist ?: track?.channelTitle)?.let {
            // Artist takes priority over channel title; if both are null the whole line is left
            // out rather than shown blank.
            Text(
                text = it,
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp),
            )
        }
        // Host avatar and listener count.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 10.dp),
        ) {
            // avatarUrl is always null here, so the avatar is built from the host name alone, with
            // a primary-coloured ring drawn around it.
            MemberAvatar(
                avatarUrl = null,
                name = room.hostName,
                size = 38.dp,
                modifier = Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape),
            )
            Text(
                text = stringResource(R.string.room_member_count, room.memberCount),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 8.dp),
            )
        }

        // Only the host can drag the scrub bar.
        ScrubBar(
            positionMs = state.positionMs,
            durationMs = state.durationMs,
            onSeekTo = onSeek,
            seekEnabled = isHost,
            modifier = Modifier.padding(top = 13.dp),
        )
        // Exactly one of three controls fills this box: host controls, the re-sync button, or a
        // line naming the host; host status is checked first, so the host never sees the re-sync
        // button.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 13.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (isHost) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Opens the track picker.
                    OutlinedButton(
                        onClick = onChooseTrack,
                        shape = RoundedCornerShape(999.dp),
                        modifier = Modifier.padding(end = 14.dp),
                    ) { Text(stringResource(R.string.room_pick_track)) }
                    // Big primary play/pause (host only).
                    FilledIconButton(
                        onClick = onPlayPause,
                        modifier = Modifier.size(62.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = BackgroundDark,
                        ),
                    ) {
                        // The icon follows room.isPlaying from the room data, so it switches only
                        // after the room state is updated, not at the moment of the tap.
                        Icon(
                            if (room.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (room.isPlaying) "Pauzeren" else "Afspelen",
                            modifier = Modifier.size(26.dp),
                        )
                    }
                }
            } else if (state.showSyncPill) {
                // Out-of-sync visitors can re-anchor to the host.
                OutlinedButton(
                    onClick = onResync,
                    shape = RoundedCornerShape(999.dp),
                ) { Text(stringResource(R.string.resync_cta)) }
            } else {
                // Visitors see who controls playback.
                Text(
                    text = stringResource(R.string.room_host_controls, room.hostName),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * The host's track picker: a bottom sheet with a title, a filter field and the
 * list of tracks matching the filter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TrackPickerSheet(
    tracks: List<TrackDto>,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
) {
    // The filter lives only inside the sheet and starts empty each time the sheet opens.
    var filter by remember { mutableStateOf("") }
    // The filtered list is cached and recomputed only when the track list instance or the filter
    // text changes, not on every recomposition of the sheet.
    val filtered = remember(tracks, filter) {
        tracks.filter { trackMatches(it, filter) }
    }
    // Swiping the sheet down, tapping the scrim and the close icon all call onDismiss, which
    // clears pickerOpen in RoomScreen.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = SheetShape,
        scrimColor = SheetScrimColor,
    ) {
        // The 560.dp cap keeps the sheet from growing with a long track list; the LazyColumn
        // inside scrolls within that height instead.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
            ) {
                Text(
                    text = stringResource(R.string.room_pick_track),
                    fontFamily = fredoka,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
            OutlinedTextField(
                value = filter,
                onValueChange = { filter = it },
                placeholder = { Text(stringResource(R.string.room_picker_filter_hint)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            )
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Keys are track ids, so ids must be unique within the filtered list because
                // LazyColumn requires unique keys; clicking a row passes that id, not its
                // position, to onPick.
                items(filtered, key = { it.id }) { track ->
                    Text(
                        text = track.title.orEmpty(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(track.id) }
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                }
            }
        }
    }
}
