package nl.wellevik.kampvuur.location

/**
 * A location fix.
 *
 * [accuracyMeters] may be null when the fix didn't carry one.
 */
data class Fix(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
)
