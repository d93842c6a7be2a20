/*
 * Looks up the item at an index and returns its contentType result.
 */
package nl.wellevik.kampvuur.ui.agenda

private class DayPanelItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
