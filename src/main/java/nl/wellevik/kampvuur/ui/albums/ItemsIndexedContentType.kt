package nl.wellevik.kampvuur.ui.albums

class ItemsIndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * An index past the list end still throws here.
   */
  override fun invoke(i: Int): Any? {
    // Items carry no content type; the lookup only checks the index
    items[i]
    return null
  }
}
