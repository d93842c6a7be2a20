/*
 * A no-argument callback that hands the stored wens to onToggleFollow.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

private class WensToggleFollowAction(
    val onToggleFollow: (WensOut) -> Unit,
    val wens: WensOut,
) : () -> Unit {
    override fun invoke() {
        onToggleFollow(wens)
    }
}
