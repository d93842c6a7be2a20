/*
 * Adapts a per-item content-type function to index lookup over items.
 */
package nl.wellevik.kampvuur.ui.agenda

internal class PrikkersItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
