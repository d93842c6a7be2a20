package nl.wellevik.kampvuur.playback.overvloeien

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer

/** Audio-attributen voor muziekweergave. */
private val MUZIEK = AudioAttributes.Builder()
    .setUsage(C.USAGE_MEDIA)
    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
    .build()

/** Interval tussen volumestappen tijdens het overvloeien. */
private const val STAP_INTERVAL_MS = 50L

/** Hoe vaak gecontroleerd wordt of het tijd is om te beginnen met overvloeien. */
private const val WAARNEEM_INTERVAL_MS = 500L

/**
 * Voert het overvloeien uit met twee spelers: de ene speelt, de andere neemt tegen het einde
 * van een nummer het volgende over terwijl de volumes gekruist worden.
 */
class Overvloeier(
    spelerA: ExoPlayer,
    spelerB: ExoPlayer,
    /** Levert de actuele overvloei-instelling. */
    private val instelling: () -> OvervloeiDuur,
    /** Wordt aangeroepen met de speler die het afspelen overneemt. */
    private val wissel: (ExoPlayer) -> Unit
) {
    /** De speler die nu het afspelen verzorgt. */
    var actief: ExoPlayer = spelerA
        private set
    private var reserve: ExoPlayer = spelerB

    /** De speler die tijdens een overvloei wegvloeit; `null` als er niet overgevloeid wordt. */
    private var uitgaand: ExoPlayer? = null
    private var fadeStartKlok = 0L
    private var fadeDuurMs = 0L

    private val handler = Handler(Looper.getMainLooper())

    /** Controleert zolang [actief] speelt periodiek of de overvloei moet beginnen. */
    private val waarnemer = object : Runnable {
        override fun run() {
            overweeg()
            // Stops rescheduling once a fade begins or playback stops; the listener or rondAf
            // posts it again.
            if (actief.isPlaying && uitgaand == null) {
                handler.postDelayed(this, WAARNEEM_INTERVAL_MS)
            }
        }
    }

    private val stapper = Runnable { stap() }

    /**
     * Start of stopt de waarnemer met het afspelen, en rondt een lopende overvloei af zodra
     * de gebruiker of het systeem ingrijpt.
     */
    private val actiefListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Removing first keeps at most one pending observer, whatever order the playing events
            // arrive in.
            handler.removeCallbacks(waarnemer)
            if (isPlaying) {
                handler.post(waarnemer)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            rondAfAlsFade()
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) = rondAfAlsFade()

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = rondAfAlsFade()

        override fun onPlaybackSuppressionReasonChanged(reason: Int) {
            if (reason != Player.PLAYBACK_SUPPRESSION_REASON_NONE) rondAfAlsFade()
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) rondAfAlsFade()
        }
    }

    init {
        actief.setAudioAttributes(MUZIEK, true)
        reserve.setAudioAttributes(MUZIEK, false)
        actief.setHandleAudioBecomingNoisy(true)
        reserve.setHandleAudioBecomingNoisy(true)
        actief.addListener(actiefListener)
    }

    /** Of er op dit moment overgevloeid wordt. */
    val bezig: Boolean
        get() = uitgaand != null

    /** Begint de overvloei als het huidige nummer daarvoor ver genoeg gevorderd is. */
    internal fun overweeg() {
        if (uitgaand != null) return
        val duur = instelling()
        if (duur == OvervloeiDuur.UIT) return

        val actief = this.actief
        if (!actief.isPlaying || !actief.hasNextMediaItem()) return

        // Live or not-yet-known durations give no end to fade toward, so nothing starts.
        val nummerDuurMs = actief.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: return
        val echteDuurMs = OvervloeiPlanner.effectieveDuurMs(duur, nummerDuurMs) ?: return
        val resterendOudMs = nummerDuurMs - actief.currentPosition

        // Zero or negative remaining time means the track is at its end; the normal transition
        // then applies.
        if (OvervloeiPlanner.moetBeginnen(resterendOudMs, echteDuurMs)) begin(echteDuurMs)
    }

    /**
     * Laat de reserve-speler het volgende nummer starten en maakt hem actief; de oude speler
     * vloeit weg en pauzeert aan het einde van zijn nummer.
     */
    private fun begin(duurMs: Long) {
        val oud = actief
        val nieuw = reserve

        // The new player gets a copy of the whole queue starting at the next item, so skipping and
        // repeat keep working from there.
        val wachtrij = buildList(oud.mediaItemCount) {
            (0 until oud.mediaItemCount).forEach { add(oud.getMediaItemAt(it)) }
        }
        // Alleen de nieuwe speler beheert de audiofocus.
        oud.setAudioAttributes(MUZIEK, false)
        nieuw.setAudioAttributes(MUZIEK, true)
        // Starts silent so the first stap() raises it along the curve without an audible jump.
        nieuw.setVolume(0f)
        nieuw.setPauseAtEndOfMediaItems(false)
        nieuw.setMediaItems(wachtrij, oud.nextMediaItemIndex, 0L)
        nieuw.prepare()
        nieuw.playWhenReady = true
        // The old player pauses at its item's end instead of also advancing to the next track the
        // new player is already playing.
        oud.setPauseAtEndOfMediaItems(true)

        // Moving the listener before the swap means user actions on the old player no longer end
        // the fade; only events on the new player do.
        oud.removeListener(actiefListener)
        nieuw.addListener(actiefListener)

        wissel(nieuw)
        actief = nieuw
        reserve = oud
        // Setting uitgaand makes bezig true and blocks overweeg() from starting a second fade.
        uitgaand = oud
        fadeDuurMs = duurMs
        fadeStartKlok = SystemClock.elapsedRealtime()
        handler.removeCallbacks(waarnemer)
        handler.post(stapper)
    }

    /** Zet de volumes voor de huidige voortgang en plant de volgende stap of rondt af. */
    private fun stap() {
        val uit = uitgaand ?: return
        val uitDuurMs = uit.duration
        // Without a known duration the old track is treated as having the full fade left, so
        // elapsed time alone drives progress.
        val resterendOudMs = if (uitDuurMs == C.TIME_UNSET) fadeDuurMs
            else (uitDuurMs - uit.currentPosition).coerceAtLeast(0L)
        val verstrekenMs = SystemClock.elapsedRealtime() - fadeStartKlok

        val p = OvervloeiPlanner.voortgang(resterendOudMs, verstrekenMs, fadeDuurMs)
        val (uitVol, inVol) = OvervloeiPlanner.volumes(p)
        uit.setVolume(uitVol)
        actief.setVolume(inVol)

        if (p >= 1f) rondAf() else handler.postDelayed(stapper, STAP_INTERVAL_MS)
    }

    /** Rondt een lopende overvloei direct af. */
    private fun rondAfAlsFade() {
        if (uitgaand != null) rondAf()
    }

    /**
     * Beëindigt de overvloei: de uitgaande speler wordt gestopt en geleegd, beide volumes gaan
     * terug naar vol en de waarnemer wordt herstart als [actief] speelt.
     */
    fun rondAf() {
        val uit = uitgaand ?: return
        // Cleared first so listener callbacks triggered by stop() below see no active fade and do
        // not re-enter.
        uitgaand = null
        handler.removeCallbacks(stapper)
        uit.stop()
        uit.clearMediaItems()
        uit.setPauseAtEndOfMediaItems(false)
        uit.setVolume(1f)
        // Also restores the incoming player when a fade is cut short at partial volume.
        actief.setVolume(1f)
        if (actief.isPlaying) {
            handler.removeCallbacks(waarnemer)
            handler.post(waarnemer)
        }
    }

    fun release() {
        // Drops pending observer and step callbacks so none runs on a released player.
        handler.removeCallbacksAndMessages(null)
        actief.removeListener(actiefListener)
        actief.release()
        reserve.release()
    }
}
