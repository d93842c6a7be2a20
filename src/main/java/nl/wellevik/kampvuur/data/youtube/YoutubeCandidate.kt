package nl.wellevik.kampvuur.data.youtube

/** Een YouTube-zoekresultaat voor het zoekscherm. */
data class YoutubeCandidate(
    val videoId: String,
    val title: String,
    val channelTitle: String?,
    val durationSeconds: Int?,
    val thumbnailUrl: String?,
    /** True als de video al in de lijst staat. */
    val alreadyInList: Boolean,
    /** True als de video al in de wachtrij staat. */
    val alreadyQueued: Boolean,
)
