/*
 * A sealed set of three album outcomes; only Bijgewerkt carries data, so a `when` over them can be
 * exhaustive.
 */
package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

/** Eenmalige UI-uitkomst van een album-actie. */
sealed interface AlbumDetailEvent {
    data class Bijgewerkt(val album: AlbumOut) : AlbumDetailEvent
    data object Verwijderd : AlbumDetailEvent
    data object BestaatNietVoorMij : AlbumDetailEvent
}
