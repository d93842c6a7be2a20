/*
 * Renders the playlist overview and its detail view from the state exposed by PlaylistsViewModel,
 * and offers dialogs for creating a playlist and for adding a track to one. PlaylistsScreen reads
 * uiState on every recomposition. When a playlist is opened, it shows PlaylistDetail and routes
 * back presses to onCloseDetail. Otherwise it picks a skeleton, error, empty or grid layout. User
 * actions go back only as callbacks into the view model or to the caller, which owns the
 * showCreateDialog flag and changes it through onShowCreateDialogChange. AddToPlaylistDialog takes
 * plain lists and callbacks and has no link to the view model.
 */
package nl.wellevik.kampvuur.ui.playlists

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.network.dto.PlaylistDto
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

// Shape voor cover-art thumbnails.
private val CoverShape = RoundedCornerShape(12.dp)

/**
 * Dialog visibility is owned by the caller. This function only requests changes through
 * onShowCreateDialogChange, from the empty state's action and from the dialog buttons.
 * currentMemberId is compared with the opened playlist's creator to decide whether the delete
 * button is offered.
 */
@Composable
fun PlaylistsScreen(
    viewModel: PlaylistsViewModel,
    currentMemberId: Int,
    showCreateDialog: Boolean,
    onShowCreateDialogChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the view model's state flow, so each new state value recomposes
    // the screen. Because of the by delegate, state below is a plain snapshot value.
    val state by viewModel.uiState.collectAsState()

    // Copying the property to a local lets the null check smart-cast it. The lambdas below then
    // use the playlist from this composition, so onDelete sends that playlist's id.
    val opened = state.openedPlaylist
    // This is registered before the early return, so while a detail is open a system back press
    // closes it instead of leaving the screen. While the grid is shown it is disabled, and back
    // presses fall through to other handlers.
    BackHandler(enabled = opened != null) { viewModel.onCloseDetail() }

    if (opened != null) {
        PlaylistDetail(
            name = opened.name,
            isOwner = opened.createdByMemberId == currentMemberId,
            isLoadingTracks = state.isLoadingTracks,
            tracks = state.openedPlaylistTracks,
            onClose = viewModel::onCloseDetail,
            onDelete = { viewModel.onDelete(opened.id) },
            onRemoveTrack = { trackId -> viewModel.onRemoveTrack(opened.id, trackId) },
            modifier = modifier,
        )
        // Returning here skips the grid and also the create dialog at the end, so showCreateDialog
        // has no visible effect while a playlist is open.
        return
    }

    // Bij systeem-lettergrootte >=200% vallen we terug naar een enkele kolom.
    val columns = if (LocalConfiguration.current.fontScale >= 2.0f) 1 else 2

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Branch order decides precedence. isLoading wins over everything. An error is shown only
        // when no playlists are loaded, so an error alongside a non-empty list still shows the
        // grid.
        when {
            state.isLoading -> {
                // The placeholder grid uses the same column count and spacing as the loaded grid,
                // so placeholders sit where tiles will appear.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = 16.dp,
                        bottom = 16.dp + vuurknopRuimte(),
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Four square placeholders are shown no matter how many playlists will arrive.
                    // With two columns that makes two rows; at large font scale it makes four.
                    items(4) {
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f),
                        )
                    }
                }
            }

            state.error != null && state.playlists.isEmpty() -> {
                // The pool is read outside remember because stringArrayResource is composable, and
                // composable calls are not allowed inside a remember calculation.
                val errorMessages = stringArrayResource(R.array.mascot_error_pool)
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // remember keeps one random message while this branch stays in composition, so
                    // recompositions do not swap the text. Leaving and re-entering the branch
                    // picks again.
                    val errorMessage = remember { errorMessages.random() }
                    MascotErrorState(
                        message = errorMessage,
                        onRetry = viewModel::load,
                    )
                }
            }

            // This is reached only when nothing is loading, the list is empty and there is no
            // error, because an empty list with an error already matched the branch above.
            state.playlists.isEmpty() -> {
                val emptyMessages = stringArrayResource(R.array.mascot_empty_pool)
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val emptyMessage = remember { emptyMessages.random() }
                    // The action does not create anything itself. It asks the caller to show the
                    // create dialog, which is composed at the bottom of this function.
                    MascotEmptyState(
                        message = emptyMessage,
                        actionLabel = stringResource(R.string.playlists_new),
                        onAction = { onShowCreateDialogChange(true) },
                    )
                }
            }

            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(columns),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying by id ties item state to a playlist when the list changes. Ids must
                    // be unique, because the lazy grid rejects a key used twice.
                    items(state.playlists, key = { it.id }) { playlist ->
                        PlaylistTile(
                            playlist = playlist,
                            onClick = { viewModel.onOpen(playlist) },
                        )
                    }
                }
            }
        }
    }

    if (showCreateDialog) {
        // Confirm closes the dialog first, then passes the name to onCreate. The name is not
        // trimmed here, so surrounding spaces reach the view model.
        CreatePlaylistDialog(
            onDismiss = { onShowCreateDialogChange(false) },
            onConfirm = { name ->
                onShowCreateDialogChange(false)
                viewModel.onCreate(name)
            },
        )
    }
}

/**
 * One grid cell: a square cover, the name on one line and the track count. The clickable modifier
 * sits on the whole Column, so the text below the cover also opens the playlist.
 */
@Composable
private fun PlaylistTile(playlist: PlaylistDto, onClick: () -> Unit) {
    val extra = LocalKampvuurExtraColors.current
    Column(
        modifier = Modifier
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // No image is loaded. The cover is a vertical gradient from the theme's cardGradientTop to
        // the surface color. clip comes before background so the gradient is cut to CoverShape's
        // rounded corners; in the other order the corners would be painted square.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(CoverShape)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            extra.cardGradientTop,
                            MaterialTheme.colorScheme.surface,
                        ),
                    ),
                ),
        )
        Text(
            text = playlist.name,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
        // trackCount comes from the playlist DTO rather than from loaded tracks, so the grid can
        // show it without opening the playlist.
        Text(
            text = "${playlist.trackCount} nummers",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * This view holds no state and receives all data and callbacks from PlaylistsScreen. Deleting the
 * playlist or removing a track only shows up after the view model publishes a new state.
 */
@Composable
private fun PlaylistDetail(
    name: String,
    isOwner: Boolean,
    isLoadingTracks: Boolean,
    tracks: List<TrackDto>,
    onClose: () -> Unit,
    onDelete: () -> Unit,
    onRemoveTrack: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Terug")
            }
            // weight(1f) gives the title the width left over after the icons, so a long name is
            // ellipsized instead of pushing the delete icon out of the row.
            Text(
                text = name,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The delete button appears only when PlaylistsScreen found the current member to be
            // the creator.
            if (isOwner) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Outlined.Delete, contentDescription = "Verwijderen")
                }
            }
        }
        HorizontalDivider()
        when {
            // Loading takes precedence over the track list. Padding is applied before
            // aspectRatio(9f), so each drawn bar is nine times wider than tall: in a 324 dp wide
            // column a bar is 36 dp high, plus 12 dp of gap below.
            isLoadingTracks -> {
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    repeat(4) {
                        SkeletonBlock(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 12.dp)
                                .aspectRatio(9.0f),
                        )
                    }
                    MascotLoadingHint(modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                }
            }

            // Empty state without an action. The optional action parameters of MascotEmptyState
            // are simply not passed here.
            tracks.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    MascotEmptyState(message = "Nog geen tracks in deze afspeellijst")
                }
            }

            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = vuurknopRuimte()),
                ) {
                    // Each row passes only its track id. PlaylistsScreen pairs it with the open
                    // playlist's id before calling onRemoveTrack.
                    items(tracks, key = { it.id }) { track ->
                        TrackRowItem(
                            track = track,
                            onRemove = { onRemoveTrack(track.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * The typed name lives in remembered local state, so it starts empty each time the dialog enters
 * composition. "Aanmaken" stays disabled until the name has a non-whitespace character; for
 * example, two spaces keep it disabled.
 */
@Composable
private fun CreatePlaylistDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(name) },
                enabled = name.isNotBlank(),
            ) {
                Text("Aanmaken")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
        title = { Text("Nieuwe afspeellijst") },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = { Text("Naam") },
                singleLine = true,
            )
        },
    )
}

/** Dialog om track aan één van de bestaande playlists toe te voegen of een nieuwe te starten. */
@Composable
fun AddToPlaylistDialog(
    playlists: List<PlaylistDto>,
    onDismiss: () -> Unit,
    onPick: (Int) -> Unit,
    onCreateAndAdd: (String) -> Unit,
) {
    // The confirm button creates a playlist from newName instead of picking one. It is enabled
    // only for non-blank text, and the text is passed untrimmed.
    var newName by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onCreateAndAdd(newName) },
                enabled = newName.isNotBlank(),
            ) {
                Text("Nieuwe afspeellijst")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
        title = { Text("Toevoegen aan afspeellijst") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Every playlist is rendered in a vertically scrolling Column, so with a long list
                // the name field can still be reached by scrolling.
                for (p in playlists) {
                    // Tapping a name only calls onPick with that playlist's id. The dialog does
                    // not dismiss itself, so closing it is left to the caller.
                    Text(
                        text = p.name,
                        fontSize = 15.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPick(p.id) }
                            .padding(vertical = 8.dp),
                    )
                }
                // The divider separates the existing playlists from the field for a new name. Both
                // sit inside the same scrolling Column.
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    placeholder = { Text("Of nieuwe afspeellijst naam") },
                    singleLine = true,
                )
            }
        },
    )
}
