/*
 * Function object that ignores its argument and returns null every time.
 */
package nl.wellevik.kampvuur.ui.albums

private object NullKeyLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
