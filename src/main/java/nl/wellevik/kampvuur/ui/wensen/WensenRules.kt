package nl.wellevik.kampvuur.ui.wensen

/**
 * Een ernst is alleen zinnig bij een bug.
 *
 * `null` betekent: geen ernst voor deze soort.
 */
fun effectiveErnst(soort: String, ernst: String?): String? =
    if (soort == "bug") ernst else null
