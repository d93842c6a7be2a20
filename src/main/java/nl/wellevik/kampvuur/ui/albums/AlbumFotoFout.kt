package nl.wellevik.kampvuur.ui.albums

/** A photo that could not be uploaded, with its name and the reason. */
data class AlbumFotoFout(
    val naam: String,
    val reden: String,
)
