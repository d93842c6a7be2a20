/*
 * Ignores its argument and always returns null, whatever item it receives.
 */
package nl.wellevik.kampvuur.ui.wensen

/* Synthetic class */
private object WensNullItemLambda9 : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
