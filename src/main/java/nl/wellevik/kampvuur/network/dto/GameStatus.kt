package nl.wellevik.kampvuur.network.dto

/** String values for a game's status. */
object GameStatus {
    /**
     * Lowercase wire values; a status string in any other case matches none.
     */
    const val WAITING = "waiting"
    const val ACTIVE = "active"
    const val FINISHED = "finished"
}
