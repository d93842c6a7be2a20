/*
 * Gives every list item the same null content type, whatever the item.
 */
package nl.wellevik.kampvuur.ui.wensen

object WensenMergeSearchContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
