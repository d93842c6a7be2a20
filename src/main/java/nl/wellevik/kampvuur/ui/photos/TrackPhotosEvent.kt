package nl.wellevik.kampvuur.ui.photos

/** Eenmalige effecten van het foto-vel (foutmeldingen). */
sealed interface TrackPhotosEvent {
    /**
     * TrackPhotosSheet shows this message as a short toast.
     */
    data class Error(val message: String) : TrackPhotosEvent
}
