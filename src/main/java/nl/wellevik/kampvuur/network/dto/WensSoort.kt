/*
 * Compile-time string constants for the two accepted soort values.
 */
package nl.wellevik.kampvuur.network.dto

/** Geldige wens-soortwaarden. */
object WensSoort {
    const val BUG = "bug"
    const val WENS = "wens"
}
