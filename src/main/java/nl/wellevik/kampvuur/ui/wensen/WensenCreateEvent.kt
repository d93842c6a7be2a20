package nl.wellevik.kampvuur.ui.wensen

/**
 * One-off outcomes of submitting a wish, separate from the persistent UI state.
 */
sealed interface WensenCreateEvent {
    /**
     * The wish exists even when its vote or some attachments failed afterwards.
     */
    data class Created(
        val wensId: Int,
        val stemNietMeegekomen: Boolean,
        // Bijlages die na het aanmaken niet zijn gelukt.
        val bijlageFouten: List<WensBijlageFout> = emptyList(),
    ) : WensenCreateEvent

    data class Error(val message: String) : WensenCreateEvent
}
