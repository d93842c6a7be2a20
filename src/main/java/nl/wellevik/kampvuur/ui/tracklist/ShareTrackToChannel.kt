package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.material3.SnackbarHostState

import nl.wellevik.kampvuur.data.chat.ChatRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto

/**
 * Deelt het nummer als leeg bericht met het nummer als bijlage in het gekozen kanaal
 * en meldt het resultaat via een snackbar. Bij een fout wordt de foutmelding van de
 * server getoond, of een algemene melding als die ontbreekt.
 */
internal suspend fun shareTrackToChannel(
    chatRepository: ChatRepository,
    channel: ChannelDto,
    trackId: Int,
    snackbarHostState: SnackbarHostState,
) {
    // The body is empty on purpose: the track travels only as the attachment id.
    val result = chatRepository.send(
        channelId = channel.id,
        body = "",
        sharedTrackId = trackId,
    )
    // Suspends until the snackbar is dismissed, so the caller's coroutine resumes only after the
    // message is gone; a missing failure detail falls back to the generic text.
    when (result) {
        is ApiResult.Success -> snackbarHostState.showSnackbar("Nummer gedeeld in #${channel.name}")
        is ApiResult.Failure -> snackbarHostState.showSnackbar(
            result.detail ?: "Kon het nummer niet delen",
        )
    }
}
