package nl.wellevik.kampvuur.ui.main

import nl.wellevik.kampvuur.data.voice.VoiceConnectionState

/** 'X' / 'X en Y' / 'X en N anderen' / 'Niemand praat'. */
internal fun speakingLabel(names: List<String>): String = when {
    // An empty list gets a fixed text rather than an empty label.
    names.isEmpty() -> "Niemand praat"
    names.size == 1 -> names[0]
    // Three or more names show the first plus a count, so four names give "X en 3 anderen".
    names.size == 2 -> "${names[0]} en ${names[1]}"
    else -> "${names[0]} en ${names.size - 1} anderen"
}

/** Het kanaal-id van de verbindingsstatus. Geen verbinding → `null`. */
internal fun channelIdOf(state: VoiceConnectionState): Int? = when (state) {
    is VoiceConnectionState.Connecting -> state.channelId
    is VoiceConnectionState.Failed -> state.channelId
    is VoiceConnectionState.Connected -> state.channelId
    // Every other state carries a channel id, so only Disconnected yields null.
    VoiceConnectionState.Disconnected -> null
}
