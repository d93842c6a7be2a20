package nl.wellevik.kampvuur.ui.dagquiz

/** Routes van de dagquiz-flow. */
sealed interface DagquizNav {
    /** Startscherm van de dagquiz. */
    data object Start : DagquizNav

    /** Een vraag beantwoorden. */
    data object Play : DagquizNav

    /** Uitslag van de gespeelde vraag. */
    data object Result : DagquizNav

    /** Scorebord. */
    data object Leaderboard : DagquizNav
}
