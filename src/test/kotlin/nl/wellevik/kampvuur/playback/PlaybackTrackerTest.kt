/*
 * Runs PlaybackTracker on a minimal media3 player and reads the Backend's recorded plays and
 * requests. It checks that starting playback registers a play, that pausing and disposing report
 * listened seconds, and that an item whose media id is not a track id registers nothing. The
 * tracker watches the player, PlaysRepository sends requests on the app scope, and wachtOp runs
 * the main looper until the backend shows the result.
 */
package nl.wellevik.kampvuur.playback

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import nl.wellevik.kampvuur.backend.muziekExtra
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * PlaybackTracker as PlaybackService hands it its player, with PlaysRepository against the
 * stand-in. The player is a plain media3 [SimpleBasePlayer] that plays one item when asked (no audio).
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTrackerTest : StandInApp() {
    /**
     * Each media id becomes one playlist item; the state stays READY, so play() and pause() only
     * flip speelt.
     */
    private class Speler(val mediaIds: List<String>) : SimpleBasePlayer(Looper.getMainLooper()) {
        private var speelt = false

        override fun getState(): State = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().add(Player.COMMAND_PLAY_PAUSE).add(Player.COMMAND_GET_CURRENT_MEDIA_ITEM).build())
            .setPlaylist(mediaIds.map { MediaItemData.Builder(it).setMediaItem(MediaItem.Builder().setMediaId(it).build()).build() })
            .setPlayWhenReady(speelt, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .setPlaybackState(Player.STATE_READY)
            .build()

        override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
            speelt = playWhenReady
            // An already completed future lets SimpleBasePlayer apply the new play-when-ready
            // value at once.
            return Futures.immediateVoidFuture()
        }
    }

    @Test
    fun aPlayIsRegisteredAndItsListenedSecondsAreReportedOnPauseAndAtTheEnd() {
        val anna = lid("Anna")
        val nummer = backend.nummerVan(anna, "Africa")
        // The media id is the track id as text, which is how the play is tied to the track.
        val speler = Speler(listOf(nummer.id.toString()))
        val tracker = PlaybackTracker(speler, container.playsRepository, container.appScope)
        speler.play()
        wachtOp { backend.muziekExtra.beluisteringen.isNotEmpty() }
        val play = backend.muziekExtra.beluisteringen.single()
        assertEquals(nummer.id to anna.id, play.nummerId to play.lidId)

        // Real time passes here, so at least one listened second has built up by the pause.
        Thread.sleep(1_500)
        speler.pause()
        wachtOp { play.seconden >= 1 }
        tracker.dispose()
        // By now there are two PATCH requests, one after the pause and one after dispose.
        wachtOp { backend.verzoeken.count { it.startsWith("PATCH /api/plays/") } == 2 }
        assertEquals(false, play.voltooid)

        // An item whose id is no track number is not registered.
        val radio = Speler(listOf("radio"))
        val zonder = PlaybackTracker(radio, container.playsRepository, container.appScope)
        radio.play()
        shadowIdle()
        // Gives any request from the second tracker time to go out before the POST count is
        // checked.
        Thread.sleep(200)
        zonder.dispose()
        // Still the single POST from the first play.
        assertTrue(backend.verzoeken.count { it.startsWith("POST /api/plays") } == 1)
    }

    private fun shadowIdle() = org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle()
}
