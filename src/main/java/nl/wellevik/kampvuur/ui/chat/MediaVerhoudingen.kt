package nl.wellevik.kampvuur.ui.chat

/**
 * Onthoudt de kader-verhouding per media-URL, zodat een opnieuw samengestelde cel direct
 * dezelfde verhouding kan gebruiken.
 *
 * In-process cache op URL, in toegangsvolgorde; boven [MAX_AANTAL] items valt het langst niet
 * gebruikte item weg.
 */
public object MediaVerhoudingen {

    private const val MAX_AANTAL: Int = 500
    /**
     * The third constructor argument true switches to access order, so a lookup through van also
     * counts as use and keeps that entry from eviction.
     */
    private val bekend = object : LinkedHashMap<String, Float>(64, 0.75f, true) {
        // Called after each insert; with at most one new key per put, the map never holds more
        // than MAX_AANTAL entries.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Float>?): Boolean =
            this.size > MAX_AANTAL
    }

    /**
     * Both methods lock the object, because an access-ordered map reorders itself even on get, so
     * concurrent reads would also corrupt it.
     */
    @Synchronized public fun van(url: String): Float? = bekend[url]

    @Synchronized public fun onthoud(url: String, verhouding: Float) {
        // De laatst gemeten verhouding voor een URL wint.
        bekend[url] = verhouding
    }
}
