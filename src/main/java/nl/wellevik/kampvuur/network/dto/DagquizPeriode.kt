package nl.wellevik.kampvuur.network.dto

/**
 * Mogelijke waarden voor de speelperiode van de dagquiz.
 */
object DagquizPeriode {
    /**
     * Plain strings rather than an enum, so an unknown periode still decodes.
     */
    const val DAG = "dag"
    const val WEEK = "week"
    const val MAAND = "maand"
    const val ALTIJD = "altijd"
}
