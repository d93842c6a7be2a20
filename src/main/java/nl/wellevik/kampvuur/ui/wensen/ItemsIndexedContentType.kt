package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensOut

internal class ItemsIndexedContentType(
    private val items: List<WensOut>,
) : (Int) -> Any? {
    // All rows share the same (null) content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Reading the item throws for an index outside the list, even though the result is always
        // null.
        this.items[index]
        return null
    }
}
