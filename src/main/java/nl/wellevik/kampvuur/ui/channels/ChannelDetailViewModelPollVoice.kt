/*
 * Refreshes this channel's voice state through loadVoiceChannel, ignoring failures.
 */
package nl.wellevik.kampvuur.ui.channels

private suspend fun ChannelDetailViewModel.pollVoice() {
    loadVoiceChannel()
}
