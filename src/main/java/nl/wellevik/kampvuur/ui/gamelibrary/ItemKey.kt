/*
 * Turns a list index into the key of the item there.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

class ItemKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>
) : ((Int) -> Any) {
    override fun invoke(index: Int) = key(items[index])
}
