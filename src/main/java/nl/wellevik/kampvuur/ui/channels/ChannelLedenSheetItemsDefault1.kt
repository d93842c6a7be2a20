/*
 * Function that ignores its argument and always returns null.
 */
package nl.wellevik.kampvuur.ui.channels

object ChannelLedenSheetItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
