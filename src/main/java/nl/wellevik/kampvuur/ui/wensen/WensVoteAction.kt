/*
 * Forwards a vote value to onVote unchanged, together with the stored wens.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

private class WensVoteAction(
    val onVote: (WensOut, Int) -> Unit,
    val wens: WensOut,
) : (Int) -> Unit {
    override fun invoke(vote: Int) {
        onVote(wens, vote)
    }
}
