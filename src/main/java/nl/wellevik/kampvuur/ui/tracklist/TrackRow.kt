package nl.wellevik.kampvuur.ui.tracklist

import android.content.Context
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import nl.wellevik.kampvuur.data.download.DownloadState
import nl.wellevik.kampvuur.data.download.TrackDownloadRepository
import nl.wellevik.kampvuur.network.dto.TrackDto

/**
 * Eén rij van de nummerlijst: koppelt [components.TrackRow][nl.wellevik.kampvuur.ui.tracklist.components.TrackRow]
 * aan de [TrackListViewModel] (stem, reactie, tag, verwijderen, tagfilter) en aan de schermacties
 * (afspelen, lid openen, afspeellijst, naam rechtzetten, delen in een kanaal). Het gemarkeerde
 * nummer ("verras me", dieplink) is actief; downloaden kan alleen online.
 */
@Composable
internal fun TrackRow(
    track: TrackDto,
    isOnline: Boolean,
    downloadStates: Map<Int, DownloadState>,
    onPlayTrack: (Int) -> Unit,
    onMemberClick: (Int, String) -> Unit,
    downloadRepository: TrackDownloadRepository,
    onOpenPhotos: (Int) -> Unit,
    onAddToPlaylist: (Int) -> Unit,
    context: Context,
    viewModel: TrackListViewModel,
    onCorrectName: (TrackDto) -> Unit,
    onShareToChannel: (Int) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val states = rememberUpdatedState(downloadStates)
    nl.wellevik.kampvuur.ui.tracklist.components.TrackRow(
        track = track,
        isActive = uiState.highlightedTrackId == track.id,
        downloadState = downloadStates[track.id] ?: DownloadState.NotDownloaded,
        canDownload = isOnline,
        onPlay = { onPlayTrack(track.id) },
        onToggleReaction = remember(viewModel, track) { ToggleReactionAction(viewModel, track) },
        onToggleVote = remember(viewModel, track) { ToggleVoteAction(viewModel, track) },
        onDelete = remember(viewModel, track) { DeleteTrackAction(viewModel, track) },
        onMemberClick = remember(onMemberClick, track) { MemberClickAction(onMemberClick, track) },
        onToggleDownload = remember(track, downloadRepository) { ToggleDownloadAction(track, downloadRepository, states) },
        onAddTag = remember(viewModel, track) { AddTagAction(viewModel, track) },
        onTagClick = { tag -> viewModel.onTagFilterChange(tag) },
        onAddToPlaylist = { onAddToPlaylist(track.id) },
        onShareToChannel = { onShareToChannel(track.id) },
        onCorrectName = { onCorrectName(track) },
        tags = uiState.tagCatalog,
    )
    HorizontalDivider()
}
