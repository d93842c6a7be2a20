package nl.wellevik.kampvuur.ui.channels

/**
 * Content-type lambda for itemsIndexed; the items carry no content type.
 */
private class ItemsIndexedTypeLambda(
    private val items: List<PendingMessage>,
) : (Int) -> Any? {
    /**
     * Every row reports null, so all pending rows share one content type.
     */
    override operator fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, like the key lambda.
        items[index]
        return null
    }
}
