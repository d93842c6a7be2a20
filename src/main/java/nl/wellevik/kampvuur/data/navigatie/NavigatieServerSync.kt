package nl.wellevik.kampvuur.data.navigatie

/**
 * A compile-time constant, so code that checks it is fixed at build time.
 */
object NavigatieServerSync {
    /** Of server-bewaring van de navigatiebalk beschikbaar is. */
    const val BESCHIKBAAR = false
}
