/*
 * Uploads a file after a size warning. Without shrinking it goes straight to upload; otherwise it
 * is shrunk with progress shown in the state, and the smaller copy is uploaded and deleted once
 * onDone runs. When shrinking gives null, the original is uploaded with an error event.
 */
package nl.wellevik.kampvuur.ui.channels

private suspend fun ChannelDetailViewModel.sendLargeUpload(shrink: Boolean, pending: PendingLargeUpload) {
    if (!shrink) {
        upload(pending.uri)
        return
    }
    _uiState.value = _uiState.value.copy(
        attachmentBusy = true,
        attachmentShrinkProgress = 0f,
    )
    val shrinker = mediaShrinker
    val uri = pending.uri
    val media = pending.warning.media
    val shrunk = shrinker.shrink(uri, media) { progress ->
        _uiState.value = _uiState.value.copy(
            attachmentShrinkProgress = progress,
        )
    }
    _uiState.value = _uiState.value.copy(attachmentShrinkProgress = null)
    if (shrunk == null) {
        _events.trySend(ChannelDetailEvent.Error("Verkleinen lukte niet; het bestand gaat op volle grootte."))
        upload(pending.uri)
    } else {
        upload(shrunk) { mediaShrinker.deleteShrunkFile(shrunk) }
    }
}
