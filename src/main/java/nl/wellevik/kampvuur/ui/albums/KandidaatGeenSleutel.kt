package nl.wellevik.kampvuur.ui.albums

/** Standaard-contentType van de kandidatenlijst: geen type. */
private object KandidaatGeenSleutel : (Any?) -> Any? {
    /**
     * Returns null for every item, so all candidates share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
