/*
 * Turns a key function taking an index and a wish into an index-only key lookup.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

internal class ItemsIndexedKey(
    private val key: (Int, WensOut) -> Any,
    private val items: List<WensOut>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = this.key(index, this.items[index])
}
