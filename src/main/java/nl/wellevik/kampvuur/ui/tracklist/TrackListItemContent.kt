package nl.wellevik.kampvuur.ui.tracklist

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.data.tags.TagCount
import nl.wellevik.kampvuur.network.dto.TrackDto
import nl.wellevik.kampvuur.ui.tracklist.components.TrackRow

/**
 * Renders one row of the track list: the [TrackRow] for the track at the given
 * index of [items], followed by a divider. The highlighted track and the tag
 * catalog are read from [uiState], the download state from [downloadStates]
 * (keyed by track id, defaulting to not downloaded), and the row is shown as
 * offline whenever the screen is not [isOnline].
 */
@Suppress("LongParameterList")
internal class TrackListItemContent(
    private val items: List<TrackDto>,
    private val isOnline: Boolean,
    private val onPlayTrack: (TrackDto) -> Unit,
    private val viewModel: TrackListViewModel,
    private val onMemberClick: (Int, String) -> Unit,
    private val downloadStates: State<Map<Int, DownloadState>>,
    private val downloadRepository: TrackDownloadRepository,
    private val onOpenPhotos: (TrackDto) -> Unit,
    private val onAddToPlaylist: (TrackDto) -> Unit,
    private val context: Context,
    private val uiState: State<TrackListUiState>,
    private val sharingTrackId: MutableState<Int?>,
    private val correctingTrack: MutableState<TrackDto?>,
) {
    /**
     * Reads uiState and downloadStates through .value here, so this row recomposes when the
     * highlighted track, tag catalog or any download state changes.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items; the caller must pass an index from the same list this row
        // was built with.
        val dto = items[i]
        // A null highlightedTrackId highlights no row, even if a track id were to match.
        val highlightedTrackId = uiState.value.highlightedTrackId
        val tagCatalog: List<TagCount> = uiState.value.tagCatalog
        // Each handler is remembered with dto as a key, so a row keeps its lambdas across
        // recompositions until its track or a captured dependency changes; TrackRow then sees
        // stable callbacks.
        TrackRow(
            track = dto,
            isHighlighted = highlightedTrackId != null && dto.id == highlightedTrackId,
            downloadState = downloadStates.value[dto.id] ?: DownloadState.NotDownloaded,
            isOffline = !isOnline,
            onPlay = remember(onPlayTrack, dto) { { onPlayTrack(dto) } },
            onToggleLike = remember(viewModel, dto) { { viewModel.toggleLike(dto.id, it) } },
            onTogglePin = remember(viewModel, dto) { { viewModel.togglePin(dto.id) } },
            onToggleVote = remember(viewModel, dto) { { viewModel.toggleVote(dto.id) } },
            onMemberClick = remember(onMemberClick, dto) { { username: String -> onMemberClick(dto.id, username) } },
            onDownloadClick = remember(downloadStates, dto, downloadRepository) {
                {
                    // Toggle the download based on the track's current download state
                    downloadRepository.toggle(dto, downloadStates.value[dto.id] ?: DownloadState.NotDownloaded)
                }
            },
            onEditClick = remember(viewModel, dto) { { viewModel.edit(dto.id, it) } },
            onDeleteClick = remember(viewModel, dto) { { viewModel.delete(dto.id, it) } },
            onOpenPhotos = remember(onOpenPhotos, dto) { { onOpenPhotos(dto) } },
            onAddToPlaylist = remember(onAddToPlaylist, dto) { { onAddToPlaylist(dto) } },
            onShareExternally = remember(dto, context) { { shareTrackExternally(context, dto) } },
            onQuickShare = remember(dto) { { sharingTrackId.value = dto.id } },
            onCorrect = remember(dto) { { correctingTrack.value = dto } },
            tagCatalog = tagCatalog,
        )
        // Every row, including the last, ends with a divider.
        HorizontalDivider()
    }
}
