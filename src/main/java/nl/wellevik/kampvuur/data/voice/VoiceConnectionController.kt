/*
 * Keeps at most one voice-channel session: connect fetches a token from the repository, creates
 * and joins a LiveKit room, turns the microphone on, and publishes Connecting, then Connected or
 * Failed, through a StateFlow. Once connected, a second coroutine collects room events to update
 * the speaker list, play join and leave sounds, and tear down on a room Disconnected event. The
 * mic, push-to-talk and screen-share methods act only on the Connected snapshot they read, then
 * copy it with new flags. disconnect and teardown close the room, cancel event collection, stop
 * the service and reset to Disconnected.
 */
package nl.wellevik.kampvuur.data.voice

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.screencapture.ScreenCaptureParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.voice.VoiceConnectionService
import nl.wellevik.kampvuur.voice.VoiceSoundPlayer
import okhttp3.OkHttpClient

/**
 * App-brede voice-kanaalstaat. Houdt één LiveKit-Room bij en publiceert de
 * verbindingstoestand als StateFlow.
 */
class VoiceConnectionController(
    private val voiceRepository: VoiceRepository,
    private val okHttpClient: OkHttpClient,
    private val appContext: Context,
    private val appScope: CoroutineScope,
) {
    /**
     * A new connect attempt can start only from Disconnected or Failed.
     */
    private val _state = MutableStateFlow<VoiceConnectionState>(VoiceConnectionState.Disconnected)
    val state: StateFlow<VoiceConnectionState> = _state.asStateFlow()

    /**
     * Collects the current room's events. It is set after a successful connect and cancelled in
     * teardown, so events from a finished room no longer reach the state.
     */
    private var eventsJob: Job? = null
    private val soundPlayer = VoiceSoundPlayer(appContext)

    fun connect(channelId: Int, channelName: String) {
        val current = _state.value
        // Ignores calls while Connecting or Connected, so a double tap cannot create a second
        // room.
        if (current !is VoiceConnectionState.Disconnected && current !is VoiceConnectionState.Failed) return
        if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.RECORD_AUDIO) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            return // UI hoort RECORD_AUDIO al te vragen.
        }

        // This instance serves as an identity marker. The later === checks detect whether
        // disconnect or a newer connect replaced it. A repeat attempt on the same channel would be
        // equal as data but not identical.
        val connecting = VoiceConnectionState.Connecting(channelId, channelName)
        _state.value = connecting
        appScope.launch(Dispatchers.Main) {
            val token = when (val result = voiceRepository.getToken(channelId)) {
                is ApiResult.Success -> result.value
                is ApiResult.Failure -> {
                    Log.e("VoiceConnection", "Kon geen voice-token ophalen: ${result.detail}")
                    // Marks Failed only if this attempt is still current. A disconnect during the
                    // token fetch leaves the state Disconnected.
                    if (_state.value === connecting) _state.value = VoiceConnectionState.Failed(channelId, channelName)
                    return@launch
                }
            }

            // Declared outside the try block so the catch can release a room that was created but
            // failed to connect.
            var room: Room? = null
            try {
                room = LiveKit.create(
                    appContext,
                    options = RoomOptions(),
                    overrides = LiveKitOverrides(okHttpClient = okHttpClient),
                )

                room.connect(
                    url = token.url,
                    token = token.token,
                    options = ConnectOptions(),
                )
                room.localParticipant.setMicrophoneEnabled(true)
                // If the state changed while the room was connecting, for example because
                // disconnect ran teardown and set Disconnected, the joined room is left and
                // released instead of being published.
                if (_state.value !== connecting) {
                    room.disconnect()
                    room.release()
                    return@launch
                }
                _state.value = VoiceConnectionState.Connected(channelId, channelName, room, true, false, emptyList(), false)
                VoiceConnectionService.start(appContext, channelName)
                soundPlayer.playSelfJoin()

                // Runs as a separate job, so this coroutine can finish while collection continues
                // until teardown cancels it.
                eventsJob = appScope.launch(Dispatchers.Main) {
                    room.events.events.collect { event ->
                        when (event) {
                            is RoomEvent.ActiveSpeakersChanged ->
                                updateConnected {
                                    // Each active speaker becomes its name if that is non-blank,
                                    // otherwise its identity, otherwise an empty string. For
                                    // example, name "  " with identity "u7" yields "u7".
                                    it.copy(speakingNames = event.speakers.map { participant ->
                                        participant.name?.takeIf { name -> name.isNotBlank() }
                                            ?: participant.identity?.value ?: ""
                                    })
                                }

                            is RoomEvent.ParticipantConnected -> soundPlayer.playOtherJoin()
                            is RoomEvent.ParticipantDisconnected -> soundPlayer.playOtherLeave()
                            is RoomEvent.Disconnected -> teardown()
                            else -> {}
                        }
                    }
                }
            } catch (t: Throwable) {
                Log.e("VoiceConnection", "Kon niet verbinden met voice-kanaal ${channelId}", t)
                // runCatching keeps a failing release from escaping the catch block before the
                // Failed state is set.
                runCatching { room?.release() }
                if (_state.value === connecting) _state.value = VoiceConnectionState.Failed(channelId, channelName)
            }
        }
    }

    fun toggleMic() {
        // The flip uses this snapshot's micEnabled, captured before the coroutine runs, rather
        // than the state at run time.
        val connected = _state.value as? VoiceConnectionState.Connected ?: return
        if (connected.pushToTalk) return // De knop is geen normale "mic aan/uit"-toggle in PTT-modus; gebruik setMicKeyPressed.
        appScope.launch(Dispatchers.Main) {
            val newState = !connected.micEnabled
            connected.room.localParticipant.setMicrophoneEnabled(newState)
            updateConnected { it.copy(micEnabled = newState) }
        }
    }

    fun setPushToTalkMode(enabled: Boolean) {
        val connected = _state.value as? VoiceConnectionState.Connected ?: return
        appScope.launch(Dispatchers.Main) {
            connected.room.localParticipant.setMicrophoneEnabled(!enabled) // aan als je PTT uitschakelt, uit als je 'm inschakelt.
            updateConnected { it.copy(pushToTalk = enabled, micEnabled = !enabled) }
        }
    }

    fun setMicKeyPressed(pressed: Boolean) {
        val connected = _state.value as? VoiceConnectionState.Connected ?: return
        // The key drives the mic only in push-to-talk mode. Otherwise toggleMic controls it.
        if (!connected.pushToTalk) return
        appScope.launch(Dispatchers.Main) {
            connected.room.localParticipant.setMicrophoneEnabled(pressed)
            updateConnected { it.copy(micEnabled = pressed) }
        }
    }

    fun setScreenShareEnabled(enabled: Boolean, params: ScreenCaptureParams?) {
        val connected = _state.value as? VoiceConnectionState.Connected ?: return
        appScope.launch(Dispatchers.Main) {
            connected.room.localParticipant.setScreenShareEnabled(enabled, params)
            updateConnected { it.copy(screenSharing = enabled) }
        }
    }

    fun disconnect() {
        // A failed attempt has already released its room, so only the state is reset.
        if (_state.value is VoiceConnectionState.Failed) {
            // Verbinden is mislukt -> niets om op te ruimen.
            _state.value = VoiceConnectionState.Disconnected
            return
        }
        teardown()
    }

    /**
     * Also works when not Connected, for example during Connecting. It has no room to close, but
     * the service stop and state reset still happen, and the in-flight connect then discards its
     * room.
     */
    private fun teardown() {
        val connected = _state.value as? VoiceConnectionState.Connected
        eventsJob?.cancel()
        eventsJob = null
        connected?.room?.disconnect()
        connected?.room?.release()
        VoiceConnectionService.stop(appContext)
        _state.value = VoiceConnectionState.Disconnected
        // The leave sound plays only if a connected room was actually closed.
        if (connected != null) soundPlayer.playSelfLeave()
    }

    /**
     * Does nothing unless Connected, so late events or mic calls after teardown cannot bring back
     * a Connected state.
     */
    private fun updateConnected(transform: (VoiceConnectionState.Connected) -> VoiceConnectionState.Connected) {
        val current = _state.value as? VoiceConnectionState.Connected ?: return
        _state.value = transform(current)
    }
}
