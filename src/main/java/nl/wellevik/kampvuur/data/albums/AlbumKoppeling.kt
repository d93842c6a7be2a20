package nl.wellevik.kampvuur.data.albums

import nl.wellevik.kampvuur.network.dto.AlbumOut

/**
 * Waar een album aan hangt: een afspraak, een LAN-party, of niets.
 */
sealed interface AlbumKoppeling {
    data object Geen : AlbumKoppeling
    data class Afspraak(val eventId: Int) : AlbumKoppeling
    data class Party(val lanPartyId: Int) : AlbumKoppeling

    companion object {
        fun van(album: AlbumOut): AlbumKoppeling = when {
            // eventId is checked first, so an album with both ids counts as Afspraak.
            album.eventId != null -> Afspraak(album.eventId)
            album.lanPartyId != null -> Party(album.lanPartyId)
            else -> Geen
        }
    }
}
