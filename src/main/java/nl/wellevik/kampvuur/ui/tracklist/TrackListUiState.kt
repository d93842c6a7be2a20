/*
 * Holds everything the track list screen renders, as an immutable snapshot that the ViewModel
 * replaces through copy. The list shown is not stored: visibleTracks recomputes it from tracks,
 * searchQuery, tagFilter, unheardOnly and sort on every read, so changing a filter field is enough
 * to change what appears.
 */
package nl.wellevik.kampvuur.ui.tracklist

import nl.wellevik.kampvuur.data.tags.TagCount
import nl.wellevik.kampvuur.data.util.trackMatches
import nl.wellevik.kampvuur.network.dto.PendingTrackDto
import nl.wellevik.kampvuur.network.dto.TrackDto

data class TrackListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val tracks: List<TrackDto> = emptyList(),
    val searchQuery: String = "",
    val sort: TrackSort = TrackSort.NewestFirst,
    val error: String? = null,
    val highlightedTrackId: Int? = null,
    val tagFilter: String? = null,
    /** Toggle: show only tracks the user hasn't heard yet. */
    val unheardOnly: Boolean = false,
    /** Known tags with their counts. */
    val tagCatalog: List<TagCount> = emptyList(),
    val pendingTracks: List<PendingTrackDto> = emptyList(),
    val pendingEtaDays: Int? = null,
) {
    /**
     * Filters run in order search, tag, unheard, then sort. A null tagFilter or a false
     * unheardOnly lets every track through that step.
     */
    val visibleTracks: List<TrackDto>
        get() = tracks
            .filter { trackMatches(it, searchQuery) }
            .filter { tag -> tagFilter == null || tag.tags.contains(tagFilter) }
            .filter { track -> !unheardOnly || !track.listenedByMe }
            .sortedWith(sort.comparator)

    /**
     * Only tags present on loaded tracks, deduplicated and sorted alphabetically; unrelated to
     * tagCatalog.
     */
    val allTags: List<String>
        get() = tracks.flatMap { it.tags }.distinct().sorted()
}
