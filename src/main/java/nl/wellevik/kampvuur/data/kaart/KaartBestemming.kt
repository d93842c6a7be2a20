package nl.wellevik.kampvuur.data.kaart

/**
 * Waarheen een tik op een kaart-item de gebruiker brengt.
 */
sealed interface KaartBestemming {
    /** Doorstappen naar de herinneringen van deze track. */
    data class Herinneringen(val trackId: Int) : KaartBestemming

    /** Doorstappen naar het album met dit id. */
    data class Album(val albumId: Int) : KaartBestemming

    /** Een bericht-pin in een kanaal, eventueel met een specifiek bericht. */
    data class Bericht(val kanaalId: Int, val berichtId: Int?) : KaartBestemming
}
