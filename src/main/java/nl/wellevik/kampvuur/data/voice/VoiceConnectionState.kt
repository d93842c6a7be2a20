package nl.wellevik.kampvuur.data.voice

import io.livekit.android.room.Room

/**
 * Momentopname van de actuele spraakverbinding.
 */
sealed interface VoiceConnectionState {
    /**
     * Only state without a channel; every other state carries the channel id and name, so the UI
     * can still show which channel is involved.
     */
    data object Disconnected : VoiceConnectionState
    data class Connecting(val channelId: Int, val channelName: String) : VoiceConnectionState

    /**
     * Verbinden met het kanaal is mislukt.
     */
    data class Failed(
        val channelId: Int,
        val channelName: String,
    ) : VoiceConnectionState

    /**
     * Holds the live Room, so leaving this state is where that room must be released.
     */
    data class Connected(
        val channelId: Int,
        val channelName: String,
        val room: Room,
        val micEnabled: Boolean,
        val pushToTalk: Boolean,
        /** Display-namen van wie er op dit moment spreekt. */
        val speakingNames: List<String>,
        val screenSharing: Boolean,
    ) : VoiceConnectionState
}
