/*
 * Compile-time string constants for the six accepted wish status values.
 */
package nl.wellevik.kampvuur.network.dto

/** Geldige wens-statuswaarden. */
object WensStatus {
    const val NIEUW = "nieuw"
    const val GEPLAND = "gepland"
    /**
     * Two-word value joins with an underscore.
     */
    const val IN_AANBOUW = "in_aanbouw"
    const val LIVE = "live"
    const val AFGEWEZEN = "afgewezen"
    const val DUBBEL = "dubbel"
}
