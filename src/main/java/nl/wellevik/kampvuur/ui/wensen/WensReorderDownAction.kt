/*
 * A no-argument callback asking onReorder to move the stored wens by direction 1.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

private class WensReorderDownAction(
    val onReorder: (wensId: Int, direction: Int) -> Unit,
    val wens: WensOut,
) : () -> Unit {
    override fun invoke() {
        // The up action passes -1 instead for the same wens id.
        onReorder(wens.id, 1)
    }
}
