package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensKeuzesOut
import nl.wellevik.kampvuur.network.dto.WensOverzichtOut

/**
 * isLoading starts true, so the first frame shows loading before any overzicht arrives.
 */
data class WensenListUiState(
    val isLoading: Boolean = true,
    val overzicht: WensOverzichtOut? = null,
    val keuzes: WensKeuzesOut? = null,
    val error: String? = null,
    /** Actief soort-filter; null = geen filter. */
    val soortFilter: String? = null,
    /** Actief onderdeel-filter; null = geen filter. */
    val onderdeelFilter: String? = null,
    /** Sortering van het overzicht; standaard "prioriteit". */
    val sortering: String = "prioriteit",
    /** Ruil-context; null = gewoon overzicht. */
    val ruilContext: WensenRuilContext? = null,
    /** Of de gebruiker app-admin is. */
    val isAdmin: Boolean = false,
)
