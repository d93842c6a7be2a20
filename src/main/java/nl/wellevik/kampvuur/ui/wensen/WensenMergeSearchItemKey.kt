/*
 * Returns key applied to items[index]; an out-of-range index throws.
 */
package nl.wellevik.kampvuur.ui.wensen

class WensenMergeSearchItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
