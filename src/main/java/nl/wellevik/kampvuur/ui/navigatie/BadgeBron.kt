/*
 * Maps each badge source to the number it shows, which is read from the matching NavigatieTellers
 * field.
 */
package nl.wellevik.kampvuur.ui.navigatie

/** Bepaalt welk getal een badge toont. */
enum class BadgeBron {
    Geen,
    Gesprekken,
    Activiteit,
    Wensen;

    /**
     * Geen always yields 0, whatever the counters hold.
     */
    fun telling(tellers: NavigatieTellers): Int = when (this) {
        Geen -> 0
        Gesprekken -> tellers.gesprekken
        Activiteit -> tellers.activiteit
        Wensen -> tellers.wensen
    }
}
