/*
 * Stateless function object that returns null for every argument it receives.
 */
package nl.wellevik.kampvuur.ui.agenda

internal object NullItemContentType : (Any) -> Any? {
    override fun invoke(index: Any): Any? = null
}
