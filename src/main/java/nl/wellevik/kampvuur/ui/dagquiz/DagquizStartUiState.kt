package nl.wellevik.kampvuur.ui.dagquiz

import nl.wellevik.kampvuur.network.dto.DagquizVandaagDto

/** UI-state van het dagquiz-startscherm. */
data class DagquizStartUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val vandaag: DagquizVandaagDto? = null,
)
