package nl.wellevik.kampvuur.ui.channels

internal class GiphyResultsKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : ((Int) -> Any) {
    /**
     * Throws if p1 is outside items; keys must stay unique across the list.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
