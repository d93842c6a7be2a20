package nl.wellevik.kampvuur.ui.albums

import android.net.Uri

/** A locally picked photo with its display name. */
data class AlbumFotoKeuze(
    val uri: Uri,
    val naam: String,
)
