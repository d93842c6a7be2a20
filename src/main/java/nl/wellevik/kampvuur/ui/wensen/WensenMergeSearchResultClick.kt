/*
 * Click handler that passes the stored result's id to onKies on each invoke.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

internal class WensenMergeSearchResultClick(
    private val onKies: (Int) -> Unit,
    private val resultaat: WensOut,
) : () -> Unit {
    override fun invoke() {
        onKies(resultaat.id)
    }
}
