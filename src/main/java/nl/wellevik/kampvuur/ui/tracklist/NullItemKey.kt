/*
 * Key function that returns null for every item it receives.
 */
package nl.wellevik.kampvuur.ui.tracklist

private class NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
