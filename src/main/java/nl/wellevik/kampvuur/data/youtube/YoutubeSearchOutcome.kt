package nl.wellevik.kampvuur.data.youtube

/** Resultaat van een YouTube-zoekactie voor het zoekscherm. */
data class YoutubeSearchOutcome(
    val zoekterm: String,
    /** Aantal resterende zoekopdrachten. */
    val zoekopdrachtenOver: Int,
    val resultaten: List<YoutubeCandidate>,
)
