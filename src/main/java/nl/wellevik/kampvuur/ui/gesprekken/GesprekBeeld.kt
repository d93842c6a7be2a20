package nl.wellevik.kampvuur.ui.gesprekken

/**
 * Beeld-identiteit van een gesprek: een persoon (avatar, naam en lid-id) of een
 * kanaal (icoon, met of zonder stem).
 */
sealed interface GesprekBeeld {
    /**
     * Icon may be null; as data classes, equality compares every field, not just an id.
     */
    data class Kanaal(val icoon: String?, val heeftVoice: Boolean) : GesprekBeeld
    data class Persoon(val avatarUrl: String?, val naam: String, val memberId: Int) : GesprekBeeld
}
