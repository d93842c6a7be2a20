package nl.wellevik.kampvuur.ui.albums

/** Standaard-contentType van de ledenlijst: geen type. */
private object LidGeenSleutel : (Any?) -> Any? {
    /**
     * Returns null for every item, so all members share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
