/*
 * Singleton function that ignores its argument and always yields null.
 */
package nl.wellevik.kampvuur.ui.agenda

internal object NullItemKey : (Any) -> Any? {
    override fun invoke(index: Any): Any? = null
}
