/*
 * Returns null for every argument, whatever its type.
 */
package nl.wellevik.kampvuur.ui.dm

private object DmTimelineDefaultContentType5 : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
