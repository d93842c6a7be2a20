/*
 * Immutable screen state holding agenda sources, loading and error status, and two pending
 * confirmation targets.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.AgendaBronDto

data class AgendaAbonnementUiState(
    val bronnen: List<AgendaBronDto> = emptyList(),
    val isLaden: Boolean = true,
    val foutTekst: String? = null,
    val bezigMetBron: String? = null,
    val vernieuwBevestiging: AgendaBronDto? = null,
    val intrekBevestiging: AgendaBronDto? = null,
)
