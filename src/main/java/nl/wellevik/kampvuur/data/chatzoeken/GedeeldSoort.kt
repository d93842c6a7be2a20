package nl.wellevik.kampvuur.data.chatzoeken

/**
 * Tabs in de "gedeeld"-laag. [queryWaarde] is de waarde voor de query,
 * [label] de tekst die de gebruiker ziet.
 */
enum class GedeeldSoort(val queryWaarde: String, val label: String) {
    /**
     * queryWaarde is sent in the query; only label is shown to the user.
     */
    MEDIA("media", "Media"),
    LINKS("links", "Links"),
    DOCUMENTEN("documenten", "Documenten"),
}
