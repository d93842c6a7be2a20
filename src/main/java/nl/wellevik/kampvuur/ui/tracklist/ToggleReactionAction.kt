/*
 * Toggles the given emoji reaction on the bound track through the view model, keyed by track id.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

internal class ToggleReactionAction(
    private val viewModel: TrackListViewModel,
    private val track: TrackDto,
) : (String) -> Unit {
    override fun invoke(emoji: String) { viewModel.onToggleReaction(track.id, emoji) }
}
