/*
 * Maps a list index to the content type that the function returns for that item.
 */
package nl.wellevik.kampvuur.ui.admin

import kotlin.jvm.functions.Function1

internal class ItemContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
