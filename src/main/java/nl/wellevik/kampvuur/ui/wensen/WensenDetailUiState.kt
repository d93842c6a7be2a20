package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensOut
import nl.wellevik.kampvuur.network.dto.WensWipVolFoutDto

/**
 * Snapshot of the wish detail screen. A new instance starts in loading state with no wish, so the
 * screen shows loading until the first result arrives. Nullable progress, draft and error fields
 * use null for "not active". Upload progress, index and total together describe a multi-attachment
 * upload; failures collect in bijlageFouten instead of stopping the upload.
 */
data class WensenDetailUiState(
    val isLoading: Boolean = true,
    val wens: WensDetailOut? = null,
    val error: String? = null,
    val isAdmin: Boolean = false,
    val ruilContext: WensenRuilContext? = null,
    val nieuweReactieTekst: String = "",
    val isUploadingBijlage: Boolean = false,
    /** Voortgang upload bijlagen: null = niet actief. */
    val bijlageUploadProgress: Float? = null,
    val bijlageIndex: Int? = null,
    val bijlageTotaal: Int = 0,
    val bijlageFouten: List<WensBijlageFout> = emptyList(),
    /** Voortgang download bijlage: null = geen. */
    val bijlageDownloadProgress: Float? = null,
    /** Concept-status voor admin (editing); null = geen wijziging. */
    val statusDraft: String? = null,
    /** Concept-reden van afwijzing. */
    val afwijzingRedenDraft: String = "",
    /** Concept-versie/release van merge. */
    val releaseDraft: String = "",
    /** Foutdetails wanneer de WIP-limiet vol is; null = geen fout. */
    val wipVolFout: WensWipVolFoutDto? = null,
    // Samenvoegen
    val showMergeSearch: Boolean = false,
    val mergeQuery: String = "",
    val mergeResults: List<WensOut> = emptyList(),
    val isMergeSearching: Boolean = false,
    // Heropenen
    val showHeropenDialog: Boolean = false,
    val heropenToelichting: String = "",
)
