/*
 * Resolves a list index, given as any Number, to the key of that item.
 */
package nl.wellevik.kampvuur.ui.tracklist

private class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any = key(items[(index as Number).toInt()])
}
