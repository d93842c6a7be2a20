/*
 * Holds the three question-level names as compile-time string constants.
 */
package nl.wellevik.kampvuur.network.dto

/** Beschikbare vraag-niveaus. */
object DagquizNiveau {
    const val EASY = "easy"
    const val MEDIUM = "medium"
    const val HARD = "hard"
}
