/*
 * Shares a track into a channel with shareTrackToChannel over container.chatRepository and reads
 * the outcome from a SnackbarHostState. deel launches the share, waits for a snackbar, returns its
 * message and dismisses it. The message is then checked in backend.praat.berichten.
 */
package nl.wellevik.kampvuur.ui.tracklist

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.nummerVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sharing a track into a channel as TrackListScreen does, through shareTrackToChannel and ChatRepository. */
@RunWith(RobolectricTestRunner::class)
class NummerDelenTest : StandInApp() {
    /**
     * Both shares use this one host state, so the first snackbar has to be dismissed before the
     * second share can be read.
     */
    private val snackbar = SnackbarHostState()

    private fun deel(kanaal: ChannelDto, trackId: Int): String? {
        // The share is launched on Dispatchers.Default and not awaited; its result is seen only
        // through the snackbar.
        CoroutineScope(Dispatchers.Default).launch { shareTrackToChannel(container.chatRepository, kanaal, trackId, snackbar) }
        wachtOp { snackbar.currentSnackbarData != null }
        return snackbar.currentSnackbarData!!.visuals.message.also { snackbar.currentSnackbarData!!.dismiss() }
    }

    @Test
    fun aSharedTrackArrivesInTheChannelAndAChannelOfOthersRefusesIt() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "x")
        // The track is Bram's and has artist Toto, but Anna shares it.
        val nummer = backend.nummerVan(bram, "Africa", "Toto")
        backend.kanaalVan(anna, "muziek")
        backend.kanaalVan(bram, "van bram")
        // The channels are fetched through channelRepository, and the cast throws if that call
        // failed.
        val kanalen = (runBlocking { container.channelRepository.getChannels() } as ApiResult.Success).value

        assertEquals("Nummer gedeeld in #muziek", deel(kanalen.first { it.name == "muziek" }, nummer.id))
        val bericht = backend.praat.berichten.single()
        // One message is stored, with Anna as sender and the track's title and artist attached.
        assertEquals(Triple(anna.id, "Africa", "Toto"), Triple(bericht.door.id, bericht.gedeeldNummer?.title, bericht.gedeeldNummer?.artist))

        // Waiting for the first snackbar to be gone keeps deel from reading the old message.
        wachtOp { snackbar.currentSnackbarData == null }
        // Anna did not create Bram's channel, and the share is refused with the message asserted
        // here.
        assertEquals("Je bent geen lid van dit kanaal", deel(kanalen.first { it.name == "van bram" }, nummer.id))
    }
}
