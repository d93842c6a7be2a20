/*
 * Looks up the option at an index and returns its content type.
 */
package nl.wellevik.kampvuur.ui.albums

private class ItemContentTypeLambda(
    private val contentType: (KoppelingOptie) -> Any?,
    private val items: List<KoppelingOptie>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
