/*
 * Binds one track to the view model's remove-tag call; callers pass only the tag text.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

private class RemoveTagAction(
    private val viewModel: TrackListViewModel,
    private val track: TrackDto,
) : (String) -> Unit {
    override fun invoke(tag: String) { viewModel.onRemoveTag(track.id, tag) }
}
