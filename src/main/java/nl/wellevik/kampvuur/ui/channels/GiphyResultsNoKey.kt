package nl.wellevik.kampvuur.ui.channels

// Default per-item content type for the grid: always null.
internal object GiphyResultsNoKey : ((Any?) -> Any?) {
    /**
     * Returning null for every item puts all grid cells in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
