/*
 * Maps a list index to the key of the item at that position.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

/* Synthetic class */
private class WensItemKeyLambda2(
    private val key: (WensOut) -> Any,
    private val items: List<WensOut>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
