package nl.wellevik.kampvuur.ui.channels.zoeken

// Default content type for the shared-items list: every item maps to null.
object GedeeldNoKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
