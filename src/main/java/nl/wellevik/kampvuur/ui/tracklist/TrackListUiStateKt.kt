@file:JvmName("TrackListUiStateKt")

package nl.wellevik.kampvuur.ui.tracklist

/** True once loading is done and either there are tracks or no error occurred. */
fun TrackListUiState.kanUitspraakDoenOverInhoud(): Boolean = !isLoading && (tracks.isNotEmpty() || error == null)
