package nl.wellevik.kampvuur.ui.gamelibrary

// Every item gets the same (null) content type.
object DefaultItemContentType : ((Any?) -> Any?) {
    /**
     * Returning null for every item makes all items share one content type.
     */
    override fun invoke(item: Any?) = null
}
