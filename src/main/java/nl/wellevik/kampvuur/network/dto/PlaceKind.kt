/*
 * String constants for place kinds, kept in one object for comparison.
 */
package nl.wellevik.kampvuur.network.dto

object PlaceKind {
    const val ADRES = "adres"
    const val TEKST = "tekst"
    const val HUIS = "huis"
    const val GEEN = "geen"
}
