/*
 * Maps a list index to the content type of the item at that position, which may be null.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

/* Synthetic class */
private class WensItemTypeLambda3(
    private val contentType: (WensOut) -> Any?,
    private val items: List<WensOut>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
