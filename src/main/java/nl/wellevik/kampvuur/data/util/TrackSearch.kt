package nl.wellevik.kampvuur.data.util

import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Whether a track matches the search [query]: a case-insensitive substring match
 * against the title, the artist, or [TrackDto.addedByName]. A blank query matches
 * everything.
 */
fun trackMatches(track: TrackDto, query: String): Boolean {
    // Surrounding spaces are trimmed, so " rock " matches "Rock"; inner spaces stay part of the
    // needle.
    val needle = query.trim()
    if (needle.isBlank()) return true
    return track.title.contains(needle, ignoreCase = true) ||
        track.artist?.contains(needle, ignoreCase = true) == true ||
        track.addedByName.contains(needle, ignoreCase = true)
}
