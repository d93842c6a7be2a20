package nl.wellevik.kampvuur.deeplink

import kotlin.ranges.IntRange

/** A spoiler span: [fullRange] covers the whole match, [innerRange] only its inner text. */
data class SpoilerMatch(val fullRange: IntRange, val innerRange: IntRange)
