/*
 * Renders ChannelsDestination in Compose for one open channel. It checks that tapping a sender's
 * name reaches onOpenLid, and that the first opened channel shows the notification question and
 * records that it asked. toonKanaal seeds two members, a shared channel and one message from Bram.
 * It then builds a ChannelsViewModel for Anna, shows the screen through the SchermRegel rule and
 * waits until the message is drawn. profiel captures the last onOpenLid call.
 */
package nl.wellevik.kampvuur.ui.channels

import android.Manifest
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An open channel in the Praat tab, as GesprekkenDestination shows it. */
@RunWith(RobolectricTestRunner::class)
class ChannelsDestinationTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    /**
     * Stays null until onOpenLid is called.
     */
    private var profiel: Pair<Int, String>? = null

    private fun toonKanaal() {
        val anna = lid("Anna")
        val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")
        val kanaal = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        backend.berichtVan(bram, kanaal, "Wie neemt hout mee?")
        // The backend holds only this channel, so single holds.
        val dto = runBlocking { (container.channelRepository.getChannels() as ApiResult.Success).value.single() }
        val kanalen = ChannelsViewModel(
            container.channelRepository, container.channelLidmaatschapRepository, container.chatRepository,
            container.voiceRepository, container.spoilerpoort, anna.id, container.appVoorgrond.actief,
        )
        compose.toon {
            // The unnamed callbacks are no-ops; only onOpenLid is recorded.
            ChannelsDestination(
                container, SessionDto(anna.id, "Anna", isLanAccount = false), kanalen, dto, {}, {}, false, {},
                onOpenLid = { id, naam -> profiel = id to naam }, lijstInhoud = {},
            )
        }
        // Waits up to 5,000 ms for Bram's message to be drawn.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Wie neemt hout mee?").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tappingTheSenderOpensTheirProfile() {
        // This test grants POST_NOTIFICATIONS first; the other test does not, and expects the
        // notification question.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        toonKanaal()
        compose.onNodeWithText("Bram").performClick()
        // The pair is the id and name onOpenLid received for Bram.
        assertEquals(2 to "Bram", profiel)
    }

    @Test
    fun theFirstOpenedChannelExplainsNotificationsOnce() {
        toonKanaal()
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Zal ik het je laten weten als iemand je noemt?").fetchSemanticsNodes().isNotEmpty()
        }
        // hasPrompted is set asynchronously after the question shows, so the test waits before
        // asserting.
        wachtOp { container.notificationPermissionRepository.hasPrompted.value }
        assertTrue(container.notificationPermissionRepository.hasPrompted.value)
    }
}
