package nl.wellevik.kampvuur.ui.dm

/**
 * Turns a list index into its item's content type by passing items[index] to the given lambda.
 */
private class DmTimelineContentType7(
    private val contentType: (DmTimelineItem) -> Any,
    private val items: List<DmTimelineItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
