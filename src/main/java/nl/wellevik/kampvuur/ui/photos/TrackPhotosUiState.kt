/*
 * Immutable UI state for a track's photo list; defaults start in loading, with no photos, upload
 * or error.
 */
package nl.wellevik.kampvuur.ui.photos

import nl.wellevik.kampvuur.network.dto.TrackPhotoDto

data class TrackPhotosUiState(
    val isLoading: Boolean = true,
    val isUploading: Boolean = false,
    /** Voortgang van de huidige upload. */
    val uploadProgress: Float? = null,
    val photos: List<TrackPhotoDto> = emptyList(),
    val error: String? = null,
)
