/*
 * Holds albums split into those where lid is true and the rest, with flags for the empty cases.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

data class AlbumSecties(
    val mijnAlbums: List<AlbumOut>,
    val andereAlbums: List<AlbumOut>,
) {
    val isAllesAnders: Boolean
        get() = mijnAlbums.isEmpty() && andereAlbums.isNotEmpty()
    val isLeeg: Boolean
        get() = mijnAlbums.isEmpty() && andereAlbums.isEmpty()
}
