package nl.wellevik.kampvuur.ui.lan

/**
 * Maximum length of quote text, in characters.
 */
internal const val QUOTE_TEKST_MAX = 500

/**
 * Returns only the trimmed fields that are non-empty and differ from their value when editing started;
 * unchanged or empty fields become null.
 */
internal fun quoteWijziging(bewerking: QuoteBewerking): QuoteWijziging {
    // Comparing trimmed values means whitespace-only edits count as unchanged, so " a " against
    // "a" yields null.
    val nieuweTekst = bewerking.tekst.trim().takeIf {
        it.isNotEmpty() && it != bewerking.tekstBijOpenen.trim()
    }
    val nieuwGezegdDoor = bewerking.gezegdDoor.trim().takeIf {
        it.isNotEmpty() && it != bewerking.gezegdDoorBijOpenen.trim()
    }
    return QuoteWijziging(text = nieuweTekst, saidByName = nieuwGezegdDoor)
}
