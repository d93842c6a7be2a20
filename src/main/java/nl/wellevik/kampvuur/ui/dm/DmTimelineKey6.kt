/*
 * Turns a list index into its item's key by passing items[index] to the given lambda.
 */
package nl.wellevik.kampvuur.ui.dm

private class DmTimelineKey6(
    private val key: (DmTimelineItem) -> Any,
    private val items: List<DmTimelineItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
