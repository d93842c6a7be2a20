package nl.wellevik.kampvuur.ui.appversie

/** Knoptekst om naar de store te gaan. */
internal fun bijwerkenLabel(): String = "Bijwerken"

/** Knoptekst om een niet-verplichte melding weg te klikken. */
internal fun laterLabel(): String = "Later"
