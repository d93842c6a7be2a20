/*
 * Holds a half-open UTF-16 range within a search fragment.
 */
package nl.wellevik.kampvuur.data.chatzoeken

/**
 * Example: start 2, eind 5 covers three chars.
 */
data class TekstBereik(
    /** Inclusief. */
    val start: Int,
    /** Exclusief. */
    val eind: Int,
)
