/*
 * Immutable snapshot of the current track's labels and play state.
 */
package nl.wellevik.kampvuur.playback

data class NowPlayingState(
    val trackId: Int?,
    val title: String?,
    val artist: String?,
    val thumbnailUrl: String?,
    val isPlaying: Boolean,
)
