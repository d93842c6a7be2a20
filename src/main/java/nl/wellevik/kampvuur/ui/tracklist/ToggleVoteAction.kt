/*
 * Toggles the vote on the bound track, giving the view model the track's id and current vote.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

internal class ToggleVoteAction(
    private val viewModel: TrackListViewModel,
    private val track: TrackDto,
) : () -> Unit {
    override fun invoke() { viewModel.onToggleVote(track.id, track.myVote) }
}
