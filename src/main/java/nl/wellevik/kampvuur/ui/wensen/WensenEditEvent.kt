/*
 * Outcomes of an edit: saved with the returned WensDetailOut, failed with a message, or deleted.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensDetailOut

sealed interface WensenEditEvent {
    data class Saved(val wens: WensDetailOut) : WensenEditEvent
    data class Error(val message: String) : WensenEditEvent

    /** Wens is verwijderd. */
    data object Deleted : WensenEditEvent
}
