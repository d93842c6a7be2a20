package nl.wellevik.kampvuur.ui.channels.attachments

/**
 * Beslissing bij een te groot bestand op mobiele data. `shrunkEstimateBytes` is een schatting
 * van de verkleinde grootte, of `null` als er niets bruikbaars te verkleinen valt.
 */
data class LargeUploadWarning(
    val originalBytes: Long,
    val media: ShrinkableMedia,
    /** Schatting van de verkleinde grootte, of `null` als er niets te verkleinen valt. */
    val shrunkEstimateBytes: Long?,
)
