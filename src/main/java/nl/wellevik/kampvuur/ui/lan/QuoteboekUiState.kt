/*
 * Holds one immutable snapshot of a quote list screen: the loaded quotes, loading and error flags,
 * and optional fields for highlighting, editing, revisions and delete confirmation.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.network.dto.LanQuoteRevisionDto

/**
 * The defaults give the starting state: loading, no quotes, and every optional field null.
 */
data class QuoteboekUiState(
    val quotes: List<LanQuoteDto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val highlightQuoteId: Int? = null,
    val melding: String? = null,
    val bewerken: QuoteBewerking? = null,
    val geschiedenisVoor: LanQuoteDto? = null,
    val revisies: List<LanQuoteRevisionDto>? = null,
    val verwijderBevestiging: LanQuoteDto? = null,
)
