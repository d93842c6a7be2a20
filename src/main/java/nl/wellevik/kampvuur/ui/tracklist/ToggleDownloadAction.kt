/*
 * Toggles whether one track is kept offline, choosing between removing and downloading it through
 * the repository.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.runtime.State
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.network.dto.TrackDto

internal class ToggleDownloadAction(
    private val track: TrackDto,
    private val downloadRepository: TrackDownloadRepository,
    private val downloadStates: androidx.compose.runtime.State<Map<Int, DownloadState>>,
) : () -> Unit {
    override fun invoke() {
        // Only a Downloaded state removes the copy; any other state, or no entry for this id,
        // starts a download.
        if (downloadStates.value[track.id] is DownloadState.Downloaded)
            downloadRepository.remove(track.id)
        else
            downloadRepository.download(track)
    }
}
