package nl.wellevik.kampvuur.network.dto

/**
 * The location of an event made from a date poll: taken from the poll, none, or own text.
 */
sealed interface DatePollToEventLocation {
    /** The location key is left out, so the poll's own location is used. */
    data object InheritFromPoll : DatePollToEventLocation

    /** Sent as `"location": null`. */
    data object None : DatePollToEventLocation

    /**
     * Sent as the location text in place of the poll's own location.
     */
    data class Custom(val text: String) : DatePollToEventLocation
}
