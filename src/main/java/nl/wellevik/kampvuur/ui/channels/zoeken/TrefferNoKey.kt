package nl.wellevik.kampvuur.ui.channels.zoeken

// Default content type for the hit list: every item maps to null.
object TrefferNoKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all hits under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
