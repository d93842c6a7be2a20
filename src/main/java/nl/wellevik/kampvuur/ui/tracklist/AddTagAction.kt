/*
 * Binds one track to the view model's add-tag call; callers pass only the tag text.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

internal class AddTagAction(
    private val viewModel: TrackListViewModel,
    private val track: TrackDto,
) : (String) -> Unit {
    override fun invoke(tag: String) { viewModel.onAddTag(track.id, tag) }
}
