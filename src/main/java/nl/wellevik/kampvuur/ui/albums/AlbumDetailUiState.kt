package nl.wellevik.kampvuur.ui.albums

import nl.wellevik.kampvuur.network.dto.AlbumFotoOut
import nl.wellevik.kampvuur.network.dto.AlbumLidOut
import nl.wellevik.kampvuur.network.dto.AlbumOut
import nl.wellevik.kampvuur.network.dto.MemberOut

data class AlbumDetailUiState(
    val isLoading: Boolean = true,
    val album: AlbumOut? = null,
    val leden: List<AlbumLidOut> = emptyList(),
    val fotos: List<AlbumFotoOut> = emptyList(),
    val alleLeden: List<MemberOut> = emptyList(),
    val fout: String? = null,
    /** Bezig met verwerken; schakelt knoppen tijdelijk uit. */
    val bezig: Boolean = false,
    // ── Fotobron-selectie ─────────────────────────────────────────────────────
    val keuzes: List<AlbumFotoKeuze> = emptyList(),
    val bijschrift: String = "",
    val deelLocatie: Boolean = false,
    // ── Uploadstatus ──────────────────────────────────────────────────────────
    /** Positie van de foto die nu uploadt; null als er niet geüpload wordt. */
    val uploadIndex: Int? = null,
    /** Upload-voortgang van de foto die nu uploadt; null = onbekend. */
    val uploadVoortgang: Float? = null,
    val fotoFouten: List<AlbumFotoFout> = emptyList(),
) {
    /**
     * Upload state follows only from uploadIndex; a null progress with a non-null index still
     * counts as uploading, just with unknown progress.
     */
    val isUploading: Boolean get() = uploadIndex != null

    /** Korte label voor de voortgangsbalk (alleen tijdens uploaden). */
    val uploadLabel: String? get() = uploadIndex?.let { fotoVoortgangLabel(it, keuzes.size) }
}
