/*
 * Sealed, so a when over it covers exactly three cases: loading, an error message, or a search
 * outcome.
 */
package nl.wellevik.kampvuur.ui.common

import nl.wellevik.kampvuur.data.youtube.YoutubeSearchOutcome

// Toestand van de zoekdialoog voor YouTube.
internal sealed interface SearchDialogState {
    data object Loading : SearchDialogState
    data class Error(val message: String) : SearchDialogState
    data class Success(val outcome: YoutubeSearchOutcome) : SearchDialogState
}
