package nl.wellevik.kampvuur.network.dto

/**
 * Known status string values for a place.
 */
object PlaatsStatus {
    /**
     * Stored as plain strings, so any server value outside these four still decodes unchanged.
     */
    const val LEEG = "leeg"
    const val OK = "ok"
    const val UIT = "uit"
    const val FOUT = "fout"
}
