@file:JvmName("PlaybackServiceKt")

package nl.wellevik.kampvuur.playback

/** kanaal-id voor de mediasessie-/afspeelmelding. */
const val MUSIC_NOTIFICATION_CHANNEL_ID = "muziek"
