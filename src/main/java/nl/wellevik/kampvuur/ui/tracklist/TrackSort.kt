/*
 * Each sort option pairs a display label with a comparator over track DTOs, and the getter builds
 * a new comparator on every read.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.network.dto.TrackDto

// The sort options offered on the track list.
enum class TrackSort(val label: String) {
    NewestFirst("Nieuwste eerst"),
    OldestFirst("Oudste eerst"),
    TitleAZ("Titel A-Z"),
    MostReactions("Meeste reacties");

    val comparator: Comparator<TrackDto>
        get() = when (this) {
            // Unparsable addedAt values count as 0, so those tracks sort last here and first under
            // OldestFirst.
            NewestFirst -> compareByDescending { it.addedAt.toInstantOrEpoch() }
            OldestFirst -> compareBy { it.addedAt.toInstantOrEpoch() }
            TitleAZ -> compareBy { it.title.lowercase() }
            MostReactions -> compareByDescending { it.reactions.values.sumOf { r -> r.count } }
        }
}
