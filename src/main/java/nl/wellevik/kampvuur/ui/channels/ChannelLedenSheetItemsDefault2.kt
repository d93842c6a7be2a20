/*
 * Maps a list index to the key computed for the member at that position.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.MemberOut

class ChannelLedenSheetItemsDefault2(
    private val key: Function1<Any, Any?>,
    private val items: List<MemberOut>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
