package nl.wellevik.kampvuur.data.kaart

/**
 * Laag-filter van de kaart: de set lagen die aan staan. Standaard staan
 * alle lagen aan.
 */
data class KaartFilters(val aan: Set<KaartLaag> = KaartLaag.entries.toSet()) {
    fun toont(laag: KaartLaag): Boolean = laag in aan

    /**
     * Toggling twice returns an equal filter; turning the last layer off leaves an empty set.
     */
    fun wissel(laag: KaartLaag): KaartFilters =
        copy(aan = if (laag in aan) aan - laag else aan + laag)
}
