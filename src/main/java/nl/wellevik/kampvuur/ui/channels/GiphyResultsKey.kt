package nl.wellevik.kampvuur.ui.channels

internal class GiphyResultsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    /**
     * Throws if index is outside items; keys must stay unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
