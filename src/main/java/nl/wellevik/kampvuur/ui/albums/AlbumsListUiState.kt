/*
 * Screen state for the album list; it starts loading, with no albums and no error.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

data class AlbumsListUiState(
    val isLoading: Boolean = true,
    val albums: List<AlbumOut> = emptyList(),
    val fout: String? = null,
    /** Of de sectie "Andere albums" open staat. */
    val andereAlbumsOpen: Boolean = false,
) {
    /**
     * Recomputed by splitsAlbums on each read.
     */
    val secties: AlbumSecties
        get() = splitsAlbums(albums)
}
