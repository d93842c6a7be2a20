package nl.wellevik.kampvuur.ui.channels

// Default key/content type for list items: no value for any item.
internal object NullItemKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item keeps positional keys and one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
