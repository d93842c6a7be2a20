package nl.wellevik.kampvuur.data.util

import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Formats a track for display as a single string: "Artist — Title" when the artist is
 * known, just "Title" otherwise.
 */
fun formatTrackLabel(track: TrackDto): String =
    track.artist?.let { "$it — ${track.title}" } ?: track.title
