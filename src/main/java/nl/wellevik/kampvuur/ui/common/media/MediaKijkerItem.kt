package nl.wellevik.kampvuur.ui.common.media

/**
 * Eén item in de media-kijker. Beschrijft wat getoond wordt en hoe het geladen wordt.
 */
class MediaKijkerItem(
    val bron: MediaBron,
    val soort: MediaSoort,
    /** Optionele titel. */
    val titel: String? = null,
    /** Optionele ondertitel. */
    val ondertitel: String? = null,
    /** Bestandsnaam. */
    val naam: String? = null,
    /** Grootte; `-1` betekent onbekend. */
    val bytes: Long = -1L,
)
