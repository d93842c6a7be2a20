/*
 * Maps a list index to the key that the key function gives that item.
 */
package nl.wellevik.kampvuur.ui.admin

import kotlin.jvm.functions.Function1

internal class ItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
