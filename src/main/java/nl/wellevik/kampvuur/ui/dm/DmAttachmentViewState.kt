package nl.wellevik.kampvuur.ui.dm

/** De geopende DM-bijlage: wordt opgehaald en ontsleuteld, is klaar (in het geheugen), of mislukte. */
sealed class DmAttachmentViewState {
    /** [fraction] 0..1 zolang de voortgang bekend is. */
    data class Loading(val fraction: Float? = null) : DmAttachmentViewState()

    /** De ontsleutelde inhoud, met het MIME-type en de bestandsnaam uit het bericht. */
    class Loaded(val bytes: ByteArray, val type: String, val naam: String?) : DmAttachmentViewState()

    /**
     * Carries a ready-to-show message that the viewer dialog displays as is.
     */
    data class Failed(val message: String) : DmAttachmentViewState()
}
