package nl.wellevik.kampvuur.ui.dagquiz

/**
 * One-shot gebeurtenissen van [DagquizPlayViewModel] naar het speel-scherm.
 */
sealed interface DagquizPlayEvent {
    /** Navigeer naar de uitslag. */
    data object NaarUitslag : DagquizPlayEvent
}
