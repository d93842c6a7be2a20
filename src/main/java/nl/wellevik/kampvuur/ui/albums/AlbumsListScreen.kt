/*
 * Lists albums from AlbumsListViewModel, split into "Mijn albums" and a collapsible "Andere
 * albums", with a button for a new album that is always shown. A single when picks a full-screen
 * spinner, a full-screen error or an empty state, and falls back to the list in every other case.
 * Errors that happen while albums are already shown appear as a tappable line above the list. Each
 * row opens its album by id.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.data.util.absoluteUrl
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.StatusAsyncImage

/** "Mijn albums" en de inklapbare "Andere albums", met een knop voor een nieuw album. */
@Composable
fun AlbumsListScreen(viewModel: AlbumsListViewModel, onOpenAlbum: (Int) -> Unit, onNewAlbum: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val secties = state.secties
    val fout = state.fout
    Column(Modifier.fillMaxSize()) {
        // Stays visible in every state, including loading and error.
        TextButton(onClick = onNewAlbum, modifier = Modifier.padding(horizontal = 8.dp)) { Text("+ Nieuw album") }
        when {
            // The spinner replaces the content only while nothing has loaded yet. A reload with
            // albums on screen keeps the list visible.
            state.isLoading && state.albums.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // A full-screen error appears only when there are no albums; retrying calls load
            // again.
            fout != null && state.albums.isEmpty() -> MascotErrorState(fout, onRetry = viewModel::load)
            secties.isLeeg -> MascotEmptyState("Nog geen albums.")
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // The error line is shown above albums that are already on screen, and tapping it
                // calls onFoutGezien.
                if (fout != null) {
                    item {
                        Text(
                            fout,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.fillMaxWidth().clickable(onClick = viewModel::onFoutGezien).padding(16.dp),
                        )
                    }
                }
                // This section adds nothing, not even its title, when the user has no albums of
                // their own.
                albumSectie("Mijn albums", secties.mijnAlbums, onOpenAlbum)
                if (secties.andereAlbums.isNotEmpty()) {
                    // Staat alles bij de anderen, dan is die sectie altijd open.
                    val open = state.andereAlbumsOpen || secties.isAllesAnders
                    // The arrow and the count show the section's state. Tapping calls
                    // onToggleAndereAlbums.
                    item {
                        Text(
                            (if (open) "▾ " else "▸ ") + "Andere albums (${secties.andereAlbums.size})",
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.fillMaxWidth().clickable(onClick = viewModel::onToggleAndereAlbums).padding(16.dp),
                        )
                    }
                    // No title is passed here, because the row above already acts as the heading
                    // of this section.
                    if (open) albumSectie(null, secties.andereAlbums, onOpenAlbum)
                }
            }
        }
    }
}

/**
 * Adds an optional title item and one item per album, keyed by album id. An empty list adds
 * nothing at all.
 */
private fun LazyListScope.albumSectie(titel: String?, albums: List<AlbumOut>, onOpenAlbum: (Int) -> Unit) {
    if (albums.isEmpty()) return
    if (titel != null) item { Text(titel, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp)) }
    items(albums, key = { it.id }) { album -> AlbumRij(album) { onOpenAlbum(album.id) } }
}

/**
 * One row per album: a 56dp square cover, then the name and a subtitle.
 */
@Composable
private fun AlbumRij(album: AlbumOut, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without omslagUrl the clipped box stays empty, so names and subtitles still line up
        // across rows.
        Box(Modifier.size(56.dp).clip(RoundedCornerShape(8.dp))) {
            // The cover URL goes through absoluteUrl first. Crop fills the square without
            // stretching the image.
            album.omslagUrl?.let { StatusAsyncImage(model = absoluteUrl(it), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The lock icon appears only for closed albums and sits before the name.
                if (album.besloten) Icon(Icons.Filled.Lock, contentDescription = "Besloten album", modifier = Modifier.size(14.dp))
                Text(album.naam, style = MaterialTheme.typography.titleMedium)
            }
            // The subtitle gets the formatted date, or null when the date is missing or cannot be
            // read.
            Text(albumOndertitel(album, albumDatumTekst(album.datum)), style = MaterialTheme.typography.bodySmall)
        }
    }
}
