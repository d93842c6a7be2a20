package nl.wellevik.kampvuur.ui.wensen

import android.net.Uri

/** Een door de deelnemer gekozen bijlage. */
data class WensBijlageKeuze(val uri: Uri, val naam: String)
