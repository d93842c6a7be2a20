package nl.wellevik.kampvuur.deeplink

import kotlin.ranges.IntRange

/** Een dichte spoiler-blok in berichtentekst. */
data class ClosedSpoiler(
    /** Volgnummer van deze blok. */
    val index: Int,
    /** Positieverschuiving binnen de body. */
    val range: IntRange,
)
