/*
 * Splits activity text into typed segments for rendering, and every variant exposes its raw text.
 */
package nl.wellevik.kampvuur.data.util

import nl.wellevik.kampvuur.data.activity.ActivityTarget

/**
 * Classificeert een stukje activiteitentekst voor het renderen.
 */
sealed interface ActivitySegment {
    val text: String

    data class Tekst(override val text: String) : ActivitySegment
    data class Persoon(override val text: String, val memberId: Int, val naam: String) : ActivitySegment
    /**
     * The target is nullable, so a subject segment can exist without a resolved ActivityTarget.
     */
    data class Onderwerp(override val text: String, val target: ActivityTarget?) : ActivitySegment
}
