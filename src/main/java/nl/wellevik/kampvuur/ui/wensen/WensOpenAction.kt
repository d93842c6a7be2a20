/*
 * A no-argument callback that opens the stored wens by passing only its id to onOpenWens.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

private class WensOpenAction(
    val onOpenWens: (Int) -> Unit,
    val wens: WensOut,
) : () -> Unit {
    override fun invoke() {
        onOpenWens(wens.id)
    }
}
