/*
 * Builds a grid key for an index from that index and the item stored there.
 */
package nl.wellevik.kampvuur.ui.albums

class ItemsIndexedKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
  override fun invoke(i: Int): Any {
    // An index outside items makes List.get throw before key is called.
    return key.invoke(i, items[i])
  }
}
