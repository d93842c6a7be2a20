/*
 * Writes the bound track into shared Compose state, replacing any earlier value, to mark it as
 * being corrected.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.TrackDto

private class CorrectTrackAction(
    private val track: TrackDto,
    private val correctingTrack: androidx.compose.runtime.MutableState<TrackDto?>,
) : () -> Unit {
    override fun invoke()  { correctingTrack.value = track }
}
