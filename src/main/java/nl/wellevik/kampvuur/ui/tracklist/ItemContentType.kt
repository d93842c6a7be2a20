package nl.wellevik.kampvuur.ui.tracklist

/** Maps a list index to the content type of the item at that index. */
private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index is cast to a number and truncated to Int; out-of-range indices throw.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
