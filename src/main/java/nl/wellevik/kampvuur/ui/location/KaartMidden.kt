package nl.wellevik.kampvuur.ui.location

/**
 * Mutable container voor een functie die het huidige kaart-midden levert.
 * Geeft standaard `null` terug zolang er geen midden bekend is.
 */
class KaartMidden {
    /**
     * Until a provider is assigned, callers always get null.
     */
    var midden: () -> Pair<Double, Double>? = { null }
}
