/*
 * Looks up the item at an index and returns its key.
 */
package nl.wellevik.kampvuur.ui.agenda

private class DayPanelItemKey(
    val key: (Any?) -> Any?,
    val items: List<Any?>,
) {
    operator fun invoke(index: Int): Any? = key(items[index])
}
