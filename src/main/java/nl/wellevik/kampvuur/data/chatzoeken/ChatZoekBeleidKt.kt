@file:JvmName("ChatZoekBeleidKt")

package nl.wellevik.kampvuur.data.chatzoeken

const val MAX_ZOEKTERM_TEKENS = 100

/** De zoekterm-grenzen. */
const val MINIMALE_ZOEKTERM = 2

private const val TE_LANG_MELDING = "Een zoekterm mag maximaal 100 tekens zijn."

/** Beoordeelt de lengte van een zoekterm tegen de grenzen. */
fun zoektermStatus(term: String): ZoektermStatus = when {
    // Length is measured via zoektermLengte rather than length, and the same measure applies to
    // both bounds; a term of exactly 2 or 100 counts as GOED.
    zoektermLengte(term) < MINIMALE_ZOEKTERM -> ZoektermStatus.TE_KORT
    zoektermLengte(term) > MAX_ZOEKTERM_TEKENS -> ZoektermStatus.TE_LANG
    else -> ZoektermStatus.GOED
}

/**
 * Zet een mislukte zoekopdracht om naar een korte, menselijke zin — geen statuscode, geen
 * headers, nooit stacktrace-achtig.
 */
internal fun zoekFoutMelding(
    statusCode: Int?,
    detail: String?,
    isNetworkError: Boolean,
): String = when {
    // A network error comes first, so a status code or server detail that is also present is
    // ignored.
    isNetworkError -> "Geen verbinding. Probeer het zo opnieuw."
    statusCode == 401 -> detail ?: "Je sessie is verlopen. Log opnieuw in."
    statusCode == 429 -> detail
        ?: "Even wachten met zoeken — er ging net een zoekopdracht uit."
    // A 422 without detail is treated as a term that is too long, with the same text as the local
    // length check.
    statusCode == 422 -> detail ?: TE_LANG_MELDING
    statusCode == 404 -> detail ?: "Dit kanaal bestaat niet meer."
    else -> detail ?: "Zoeken lukte niet."
}
