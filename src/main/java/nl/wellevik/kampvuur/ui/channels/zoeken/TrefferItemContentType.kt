/*
 * Turns a per-hit content-type function into a lookup by index over items.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

class TrefferItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
