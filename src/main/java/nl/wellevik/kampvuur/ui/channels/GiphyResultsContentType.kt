/*
 * Adapts a per-item content-type function to the index-based form of a lazy grid by looking up
 * each index in items.
 */
package nl.wellevik.kampvuur.ui.channels

internal class GiphyResultsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
