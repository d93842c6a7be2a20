/*
 * Returns what key computes for the option at a given index.
 */
package nl.wellevik.kampvuur.ui.albums

private class ItemKeyLambdaTwo(
    private val key: KoppelingOptie.() -> Any,
    private val items: List<KoppelingOptie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
