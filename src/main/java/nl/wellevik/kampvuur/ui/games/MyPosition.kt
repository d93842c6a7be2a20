/*
 * Three exclusive standings; only a rank outside the top three also carries a score.
 */
package nl.wellevik.kampvuur.ui.games

sealed interface MyPosition {
    data class InTopThree(val rank: Int) : MyPosition
    data class OutsideTopThree(val rank: Int, val score: Int) : MyPosition
    data object NeverPlayed : MyPosition
}
