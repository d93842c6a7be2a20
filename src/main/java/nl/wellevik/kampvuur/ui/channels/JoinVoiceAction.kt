/*
 * Wraps the voice join as a no-argument callback. It keeps the context, controller, channel, mic
 * permission launcher, join flags and UI state, and hands them all to joinVoice each time it runs.
 */
package nl.wellevik.kampvuur.ui.channels

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import nl.wellevik.kampvuur.data.voice.VoiceConnectionController
import nl.wellevik.kampvuur.network.dto.ChannelDto

/** Forwards to [joinVoice] with the state captured from the channel screen. */
private class JoinVoiceAction(
    private val context: Context,
    private val connectionController: VoiceConnectionController,
    private val channel: ChannelDto,
    private val micPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val justRequestedJoin: MutableState<Boolean>,
    private val uiState: State<ChannelDetailUiState>,
    private val pendingJoin: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The state holders themselves are passed, not values read from them when this object was
        // built.
        joinVoice(context, connectionController, channel, micPermissionLauncher, justRequestedJoin, uiState, pendingJoin)
    }
}
