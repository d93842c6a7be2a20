package nl.wellevik.kampvuur.ui.channels

/**
 * Key lambda for itemsIndexed: maps a list index to the key of the item at that index.
 */
private class ItemsIndexedKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<PendingMessage>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if the index is outside the captured list.
     */
    override operator fun invoke(index: Int): Any =
        key(index, items[index])
}
