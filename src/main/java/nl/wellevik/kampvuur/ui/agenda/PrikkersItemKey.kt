/*
 * Adapts a per-item key function to index lookup; keys are non-null.
 */
package nl.wellevik.kampvuur.ui.agenda

internal class PrikkersItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
