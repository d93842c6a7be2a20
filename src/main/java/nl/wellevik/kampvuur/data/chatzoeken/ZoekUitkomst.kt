package nl.wellevik.kampvuur.data.chatzoeken

/** Status van een zoekopdracht in de communicatie-lijst. */
sealed interface ZoekUitkomst<out T> {
    /** Zoeken loopt nog. */
    data object Bezig : ZoekUitkomst<Nothing>

    /** Zoekterm is te kort om op te zoeken. */
    data object TeKort : ZoekUitkomst<Nothing>

    /** Een pagina met gevonden items. [einde] = geen verdere hits. */
    data class Pagina<T>(val items: List<T>, val einde: Boolean) : ZoekUitkomst<T>

    /** Zoeken mislukt; [sessieWeg] wanneer opnieuw inloggen nodig is. */
    data class Fout(val melding: String, val sessieWeg: Boolean) : ZoekUitkomst<Nothing>
}
