package nl.wellevik.kampvuur.ui.gamelibrary

// Maps a list index to the content type of the item at that index.
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must be valid for the captured list, or this throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
