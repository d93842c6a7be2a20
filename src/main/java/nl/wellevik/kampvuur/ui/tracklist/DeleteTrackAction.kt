/*
 * Forwards a delete for the bound track to the view model, passing only its id.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

internal class DeleteTrackAction(
    private val viewModel: TrackListViewModel,
    private val track: TrackDto,
) : () -> Unit {
    override fun invoke() { viewModel.onDelete(track.id) }
}
