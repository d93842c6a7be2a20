package nl.wellevik.kampvuur.playback

import android.content.Intent
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.playback.overvloeien.Overvloeier
import okhttp3.OkHttpClient

/**
 * background service hosting the ExoPlayer instances and the MediaSession.
 */
class PlaybackService : MediaSessionService() {
    private lateinit var mediaSession: MediaSession
    private lateinit var tracker: PlaybackTracker
    private lateinit var overvloeier: Overvloeier

    override fun onCreate() {
        super.onCreate()

        val container = (application as MusicListApplication).container
        // twee spelers: de actieve (door de tracker/mediasessie gevolgd) en een fade-partner
        // voor de cross-fade.
        val speler = bouwSpeler(container.okHttpClient)
        // Built with the same OkHttp client as the active player, so both load media the same way
        // during a cross-fade.
        val partnerSpeler = bouwSpeler(container.okHttpClient)
        // The session starts on the first player; the overvloeier moves it to whichever player
        // becomes active.
        mediaSession = MediaSession.Builder(this, speler).build()

        // notificatiekanaal voor de mediasessie-melding.
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(MUSIC_NOTIFICATION_CHANNEL_ID)
                .setChannelName(R.string.notification_channel_muziek)
                .build(),
        )

        // de overvloeier wisselt tussen de twee spelers; bij elke wissel volgen de tracker
        // en de mediasessie de nieuwe actieve speler.
        tracker = PlaybackTracker(speler, container.playsRepository, container.appScope)
        // Duration is read through a lambda on each use, so a changed preference applies to the
        // next fade without rebuilding.
        overvloeier = Overvloeier(
            speler,
            partnerSpeler,
            { container.overvloeiVoorkeur.duur.value },
            { actief ->
                tracker.volg(actief)
                // Keeps notification and controllers attached to the audible player; without it
                // they would control the faded-out one.
                mediaSession.setPlayer(actief)
            },
        )
    }

    /** bouwt een spelerinstantie die media via OkHttp laadt. */
    private fun bouwSpeler(okHttpClient: OkHttpClient): ExoPlayer {
        val mediaSourceFactory: MediaSource.Factory =
            DefaultMediaSourceFactory(this).setDataSourceFactory(
                DefaultDataSource.Factory(
                    this,
                    OkHttpDataSource.Factory(okHttpClient),
                ),
            )
        return ExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).build().apply {
            // niet automatisch afspelen; de speler start pas als play() expliciet wordt
            // aangeroepen.
            playWhenReady = false
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession =
        mediaSession

    override fun onTaskRemoved(rootIntent: Intent?) {
        // stop the service when the user swipes the app from recents, but ONLY if not
        // currently playing — otherwise leave it running so the music keeps going.
        if (!mediaSession.player.isPlaying) {
            // Only when paused or stopped; while playing, the service keeps running after the task
            // is removed.
            stopSelf()
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Tracker is disposed before the session and players are released, so it stops following a
        // player that is about to be released.
        tracker.dispose()
        mediaSession.release()
        overvloeier.release()
        super.onDestroy()
    }
}
