package nl.wellevik.kampvuur.ui.common.media

/** Hoe de inhoud te laden: van het web of uit het geheugen. */
sealed interface MediaBron {
    data class Web(val url: String) : MediaBron
    /**
     * Not a data class: equality is by reference, so two instances with the same bytes differ.
     */
    class Geheugen(val bytes: ByteArray) : MediaBron
}
