package nl.wellevik.kampvuur.data.keuzes

import nl.wellevik.kampvuur.network.dto.KeuzeDto

/**
 * Het geopende keuzevenster: minstens één op te lossen keuze uit de
 * wachtrij.
 *
 * @property bezig `true` terwijl de kies-aanroep loopt.
 * @property fout Laatste foutkop als de kies-aanroep faalde.
 */
data class KeuzeVenster(
    val wachtrij: List<KeuzeDto>,
    val bezig: Boolean = false,
    val fout: String? = null,
) {
    /**
     * An empty queue is rejected here, so the first element in the queue always exists; callers
     * map an empty open list to a null window instead.
     */
    init {
        require(wachtrij.isNotEmpty())
    }

    /** De huidige keuze: de eerstvolgende in de wachtrij. */
    val keuze: KeuzeDto get() = wachtrij.first()
}
