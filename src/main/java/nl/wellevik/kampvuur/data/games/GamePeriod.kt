/*
 * String values for the games period setting, stored as plain text.
 */
package nl.wellevik.kampvuur.data.games

object GamePeriod {
    const val ALL = "all"
    const val MONTH = "month"
}
