package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.data.albums.AlbumKoppeling
import nl.wellevik.kampvuur.data.albums.albumNaamIsGeldig

/**
 * Unnamed values: empty strings, Geen koppeling, no lists loaded, not busy, no error.
 */
data class AlbumFormUiState(
    val naam: String = "",
    val omschrijving: String = "",
    val datum: String = "",
    val besloten: Boolean = false,
    val koppeling: AlbumKoppeling = AlbumKoppeling.Geen,
    /** Afspraken waaruit een koppeling gekozen kan worden. */
    val afspraken: List<KoppelingOptie> = emptyList(),
    /** Parties waaruit een koppeling gekozen kan worden. */
    val parties: List<KoppelingOptie> = emptyList(),
    /** `true` zodra [afspraken] en [parties] geladen zijn. */
    val koppelingenGeladen: Boolean = false,
    val bezig: Boolean = false,
    val fout: String? = null,
) {
    /**
     * Computed on every read from naam, so it can never disagree with the current name.
     */
    val naamIsGeldig: Boolean get() = albumNaamIsGeldig(naam)

    /** Versturen mag alleen met een geldige naam en zolang er niets bezig is. */
    val magVersturen: Boolean get() = naamIsGeldig && !bezig
}
