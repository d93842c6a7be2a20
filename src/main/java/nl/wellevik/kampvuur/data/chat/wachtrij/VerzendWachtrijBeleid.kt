package nl.wellevik.kampvuur.data.chat.wachtrij

/**
 * Beleid van de offline-verzendwachtrij: begrenzing + verloop.
 *
 * Pure functies zonder Android-afhankelijkheid (alleen `List`).
 */
object VerzendWachtrijBeleid {

    /** Maximum aantal wachtende berichten per kanaal. */
    const val MAX_PER_KANAAL = 50

    /** Maximum leeftijd van een wachtend bericht: een week. */
    const val MAX_LEEFTIJD_MS = 7L * 24 * 60 * 60 * 1000

    /** Formaatversie van de opgeslagen staat. */
    const val FORMAAT_VERSIE = 1

    /** Houdt de [MAX_PER_KANAAL] NIEUWSTE berichten, gesorteerd op aanmaaktijd. */
    fun bewaarbaar(berichten: List<WachtrijBericht>): List<WachtrijBericht> =
        berichten.sortedBy { it.createdAtMillis }.takeLast(MAX_PER_KANAAL)

    /** Laat alleen berichten die nog niet verlopen zijn, gesorteerd op aanmaaktijd. */
    fun nogGeldig(berichten: List<WachtrijBericht>, nuMillis: Long): List<WachtrijBericht> =
        berichten.filterNot { verlopen(it, nuMillis) }.sortedBy { it.createdAtMillis }

    /**
     * Verlopen ⟺ nu minus aanmaak STRIKT groter dan [MAX_LEEFTIJD_MS] (precies een week blijft geldig).
     * Een toekomstige timestamp geeft een negatieve delta en blijft geldig.
     */
    fun verlopen(bericht: WachtrijBericht, nuMillis: Long): Boolean =
        nuMillis - bericht.createdAtMillis > MAX_LEEFTIJD_MS
}
