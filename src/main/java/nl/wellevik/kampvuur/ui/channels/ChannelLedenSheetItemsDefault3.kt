/*
 * Maps an index to the content type of the member at that index in items.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.MemberOut

class ChannelLedenSheetItemsDefault3(
    private val contentType: Function1<Any, Any?>,
    private val items: List<MemberOut>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
