/*
 * Keeps the album list screen state in one StateFlow that views observe, and each method writes a
 * new copy of it. Loading starts at construction and fetches from the repository, while
 * vervangAlbum and verwijderUitLijst edit the held list without a reload. An error stays in fout
 * until onFoutGezien clears it.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.albums.AlbumActie
import nl.wellevik.kampvuur.data.albums.AlbumsRepository
import nl.wellevik.kampvuur.data.albums.albumFoutmelding
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AlbumOut

class AlbumsListViewModel(
    private val repository: AlbumsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AlbumsListUiState())
    val uiState: StateFlow<AlbumsListUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Sets loading first while keeping the other fields, so albums from an earlier load
            // stay visible during a reload.
            _uiState.value = _uiState.value.copy(isLoading = true)
            // On failure the previous albums are kept and only the message is set.
            when (val uitslag = repository.getAlbums()) {
                is ApiResult.Success ->
                    _uiState.value =
                        _uiState.value.copy(
                            isLoading = false,
                            albums = uitslag.value,
                            fout = null,
                        )
                is ApiResult.Failure ->
                    _uiState.value =
                        _uiState.value.copy(
                            isLoading = false,
                            fout = albumFoutmelding(uitslag, AlbumActie.LADEN),
                        )
            }
        }
    }

    fun onToggleAndereAlbums() {
        _uiState.value = _uiState.value.copy(andereAlbumsOpen = !_uiState.value.andereAlbumsOpen)
    }

    /** Werk een album bij zonder de hele lijst opnieuw te laden. */
    fun vervangAlbum(album: AlbumOut) {
        // If no album has a matching id, the list stays unchanged.
        _uiState.value =
            _uiState.value.copy(
                albums = _uiState.value.albums.map { if (it.id == album.id) album else it },
            )
    }

    fun verwijderUitLijst(albumId: Int) {
        _uiState.value = _uiState.value.copy(albums = _uiState.value.albums.filterNot { it.id == albumId })
    }

    fun onFoutGezien() {
        _uiState.value = _uiState.value.copy(fout = null)
    }
}
