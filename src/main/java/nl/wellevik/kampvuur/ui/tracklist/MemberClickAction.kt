/*
 * Passes the id and name of the member who added the bound track to a click callback.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

internal class MemberClickAction(
    private val onMemberClick: (Int, String) -> Unit,
    private val track: TrackDto,
) : (Int) -> Unit {
    override fun invoke(index: Int) = onMemberClick(track.addedByMemberId, track.addedByName)
}
