package nl.wellevik.kampvuur.ui.agenda

/** Fallback item key: no explicit key for any item. */
internal object PrikkersDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null lets the list fall back to its own position-based key for every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
