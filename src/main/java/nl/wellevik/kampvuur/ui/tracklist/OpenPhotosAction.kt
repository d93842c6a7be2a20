/*
 * Opens the photos of the bound track by passing its id to a callback.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

private class OpenPhotosAction(
    private val onOpenPhotos: (Int) -> Unit,
    private val track: TrackDto,
) : () -> Unit {
    override fun invoke() { onOpenPhotos(track.id) }
}
