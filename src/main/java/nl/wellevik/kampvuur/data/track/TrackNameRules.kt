package nl.wellevik.kampvuur.data.track

/** Pure rules for editing a track's title. */
object TrackNameRules {
    /** True when the title contains non-whitespace text. */
    fun canSubmitTitle(title: String): Boolean = title.isNotBlank()

    /** True when the track has a raw title and it differs from the current title. */
    fun canResetToRaw(rawTitle: String?, currentTitle: String): Boolean =
        rawTitle != null && rawTitle != currentTitle
}
