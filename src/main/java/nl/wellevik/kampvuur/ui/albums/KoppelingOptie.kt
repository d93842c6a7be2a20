/*
 * Pairs an album koppeling with its display label and optional subtitle.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling

data class KoppelingOptie(
    val koppeling: AlbumKoppeling,
    val label: String,
    val subtitel: String?,
)
