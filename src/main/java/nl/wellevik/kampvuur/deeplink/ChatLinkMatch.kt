package nl.wellevik.kampvuur.deeplink

import kotlin.ranges.IntRange

/** Een gevonden aanklikbare verwijzing in een berichtentekst. */
data class ChatLinkMatch(
    /** Positieverschuiving binnen de body. */
    val range: IntRange,
    /** De zichtbare verwijzing (oorspronkelijke schrijfwijze). */
    val text: String,
    /** Het doel waarheen het tikken navigeert. */
    val href: String,
)
