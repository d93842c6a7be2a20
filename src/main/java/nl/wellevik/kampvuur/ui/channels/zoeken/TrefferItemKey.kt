/*
 * Turns a per-hit key function into a lookup by index over items.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class TrefferItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
