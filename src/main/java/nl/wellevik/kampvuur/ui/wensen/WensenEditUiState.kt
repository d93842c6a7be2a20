/*
 * Immutable screen state for editing an existing wish: the form fields, the loaded choice options,
 * and flags for the submit and delete steps.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensKeuzesOut

data class WensenEditUiState(
    val wensId: Int,
    val titelOrigineel: String,
    val soort: String,
    val titel: String,
    val omschrijving: String,
    val ernst: String? = null,
    val onderdeel: String? = null,
    val platforms: Set<String> = emptySet(),
    val keuzes: WensKeuzesOut? = null,
    val isSubmitting: Boolean = false,
    val magVerwijderen: Boolean = false,
    val verwijderBlokkade: String? = null,
    val showDeleteConfirm: Boolean = false,
    val isDeleting: Boolean = false,
) {
    /**
     * True only when title and description both contain non-whitespace text and no submit is
     * running, so a title of only spaces disables saving.
     */
    val kanOpslaan: Boolean
        get() = titel.isNotBlank() && omschrijving.isNotBlank() && !isSubmitting
}
