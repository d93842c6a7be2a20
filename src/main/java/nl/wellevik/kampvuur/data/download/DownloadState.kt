/*
 * The states a single track's download can be in, from absent through in progress to saved or
 * failed.
 */
package nl.wellevik.kampvuur.data.download

import java.io.File

sealed interface DownloadState {
    data object NotDownloaded : DownloadState
    data class Downloading(val progress: Float) : DownloadState
    data class Downloaded(val file: File) : DownloadState
    data class Failed(val message: String) : DownloadState
}
