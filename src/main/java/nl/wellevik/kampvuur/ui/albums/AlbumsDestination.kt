/*
 * Which screen is shown is chosen on every recomposition from three pieces of remembered state: an
 * open album id wins over everything, then the new-album flag adds a sheet over the list. View
 * models come from `viewModel()` with explicit keys, so each album and each edit form gets its own
 * instance in the surrounding store. Closing a screen only resets state here, which leads to a
 * different branch on the next recomposition.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Koppelt de albums-schermen aan elkaar: de lijst, het geopende album en het formulier voor een
 * nieuw of te bewerken album. Een geopend album ligt als dieper scherm op de lijst; de BackHandler
 * sluit dan alleen het album en de lijst staat weer klaar.
 *
 * Gebeurtenissen uit het detailscherm (verwijderd, niet meer zichtbaar, bijgewerkt) worden hier
 * doorgegeven aan de lijst.
 *
 * [initialAlbumId] opent een album meteen.
 */
@Composable
fun AlbumsDestination(
    container: AppContainer,
    member: SessionDto,
    onBack: () -> Unit,
    initialAlbumId: Int? = null,
) {
    // `remember` has no key, so `initialAlbumId` is read only on the first composition and later
    // changes to the parameter are ignored.
    var openAlbumId by remember { mutableStateOf(initialAlbumId) }
    var showNewAlbum by remember { mutableStateOf(false) }
    // Non-null only while an edit sheet is open over the detail screen; its id becomes part of the
    // form view model key.
    var teBewerken by remember { mutableStateOf<AlbumOut?>(null) }

    val listViewModel: AlbumsListViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AlbumsListViewModel(container.albumsRepository) as T
    })

    // Copied into a local `val` because a delegated `var` cannot be smart-cast; the lambdas below
    // then capture this fixed id.
    val albumId = openAlbumId
    if (albumId != null) {
        BackHandler { openAlbumId = null }
        // The id in the key matters: with the same key, the store would return the view model
        // created for an earlier album. Opening album 7 gives the key "album-detail-7".
        val detailViewModel: AlbumDetailViewModel = viewModel(
            key = "album-detail-$albumId",
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AlbumDetailViewModel(
                        container.albumsRepository,
                        container.membersRepository,
                        albumId,
                        member.sharePhotoLocation,
                    ) as T
            },
        )
        // Keyed on the view model, so a different album restarts collection, and leaving this
        // branch cancels it.
        LaunchedEffect(detailViewModel) {
            detailViewModel.events.collect { event ->
                when (event) {
                    is AlbumDetailEvent.BestaatNietVoorMij -> {
                        // Both this event and the next one remove the album from the list and
                        // close it, so the list never shows an album that can no longer be opened.
                        listViewModel.verwijderUitLijst(albumId)
                        openAlbumId = null
                    }
                    is AlbumDetailEvent.Verwijderd -> {
                        listViewModel.verwijderUitLijst(albumId)
                        openAlbumId = null
                    }
                    is AlbumDetailEvent.Bijgewerkt -> listViewModel.vervangAlbum(event.album)
                }
            }
        }
        // Bewerken van het geopende album gebeurt in een sheet boven het detailscherm.
        teBewerken?.let { bewerken ->
            val formViewModel: AlbumFormViewModel = viewModel(
                key = "album-bewerk-${bewerken.id}",
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        AlbumFormViewModel(
                            container.albumsRepository,
                            container.agendaRepository,
                            container.lanRepository,
                            bewerken,
                        ) as T
                },
            )
            // Saving closes the sheet before passing the album to the detail view model;
            // dismissing only closes it.
            AlbumFormSheet(
                viewModel = formViewModel,
                onDismiss = { teBewerken = null },
                onSaved = { album ->
                    teBewerken = null
                    detailViewModel.pasBijgewerktAlbumToe(album)
                },
            )
        }
        SubScreenScaffold(title = "Album", onBack = { openAlbumId = null }) {
            AlbumDetailScreen(
                viewModel = detailViewModel,
                currentMemberId = member.id,
                role = member.role,
                okHttpClient = container.okHttpClient,
                onBewerk = { teBewerken = it },
            )
        }
        // The early return skips the list, the new-album sheet and the outer BackHandler, so only
        // the album's handler is active.
        return
    }

    if (showNewAlbum) {
        // The key is fixed, so every opening of the new-album sheet gets the same instance from
        // the store.
        val newViewModel: AlbumFormViewModel = viewModel(
            key = "album-nieuw",
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AlbumFormViewModel(
                        container.albumsRepository,
                        container.agendaRepository,
                        container.lanRepository,
                    ) as T
            },
        )
        // After saving, the list reloads and `openAlbumId` is set, so the next recomposition takes
        // the album branch. For example, a saved album with id 12 opens under "album-detail-12".
        AlbumFormSheet(
            viewModel = newViewModel,
            onDismiss = { showNewAlbum = false },
            onSaved = { album ->
                showNewAlbum = false
                listViewModel.load()
                // Na het aanmaken wordt het album meteen geopend.
                openAlbumId = album.id
            },
        )
    }

    // Only reached when no album is open, so back leaves the albums section entirely.
    BackHandler { onBack() }
    SubScreenScaffold(title = "Fotoalbums", onBack = onBack) {
        AlbumsListScreen(
            viewModel = listViewModel,
            onOpenAlbum = { openAlbumId = it },
            onNewAlbum = { showNewAlbum = true },
        )
    }
}
