package nl.wellevik.kampvuur.network.dto

/** String values for a game's type. */
object GameType {
    /**
     * Lowercase wire values; a type string in any other case matches none.
     */
    const val HITSTER = "hitster"
    const val SONGPOP = "songpop"
    const val DAGQUIZ = "dagquiz"
}
