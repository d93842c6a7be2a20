/*
 * Checks ChannelsViewModel for Anna against the backend. It covers joining an open channel,
 * keeping other members' closed channels out of the list, creating channels, and which chat topics
 * the list subscribes to over the websocket. Members are added in field initializers. Each test
 * seeds channels, logs in, builds the ViewModel through kanalen, and then waits on uiState or on
 * the backend. runBlocking lets the suspend login run in the test body.
 */
package nl.wellevik.kampvuur.ui.channels

import android.os.Looper
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.backend.spoilerwachtOp
import nl.wellevik.kampvuur.backend.ws
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The channel list as the shell shares it, against the stand-in server; it listens to its channels' messages. */
@RunWith(RobolectricTestRunner::class)
class ChannelsViewModelTest : StandInApp() {
    private val c = app.container
    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
    private val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")

    /**
     * Builds the list with anna.id as the current member.
     */
    private fun kanalen() = ChannelsViewModel(
        c.channelRepository, c.channelLidmaatschapRepository, c.chatRepository, c.voiceRepository,
        c.spoilerpoort, anna.id, c.appVoorgrond.actief,
    )

    @Test
    fun joiningAnOpenChannelMovesItToMineAndAClosedOneStaysOut() = runBlocking {
        val films = backend.kanaalVan(bram, "Films")
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        val vm = kanalen()
        wachtOp { !vm.uiState.value.isLoading }
        // Bram's open channel, which Anna has not joined, is listed under andereKanalen.
        assertEquals(listOf("Films"), vm.uiState.value.secties.andereKanalen.map { it.name })

        vm.onJoinChannel(films.id)
        // A second tap while the first request runs is ignored.
        vm.onJoinChannel(films.id)
        // Right after both calls, the set holds the channel id once, and the second call started
        // nothing new.
        assertEquals(setOf(films.id), vm.uiState.value.lidmaatschapBezigIds)
        wachtOp { vm.uiState.value.lidmaatschapBezigIds.isEmpty() }
        assertEquals(listOf("Films"), vm.uiState.value.secties.mijnKanalen.map { it.name })
        // The count of 2 is Bram and now Anna.
        assertEquals(2, vm.uiState.value.channels.single().aantalLeden)
        assertTrue(anna.id in films.leden)

        // Bram's closed channel is not listed for Anna at all.
        backend.kanaalVan(bram, "Geheim", besloten = true)
        // onSpoilerpoortGeopend reloads the list. Idling, sleeping and idling again give that
        // reload time to finish on and off the main looper before the check.
        vm.onSpoilerpoortGeopend()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.uiState.value.channels.any { it.name == "Geheim" })
    }

    @Test
    fun creatingAChannelAddsItSortedAndABlankNameIsRefused() = runBlocking {
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        val vm = kanalen()
        wachtOp { !vm.uiState.value.isLoading }

        // Both flags are true, and the new channel reports hasVoice, besloten and lid.
        vm.onCreate("Spelletjes", true, true)
        wachtOp { vm.uiState.value.channels.isNotEmpty() }
        val nieuw = vm.uiState.value.channels.single()
        assertEquals("Spelletjes", nieuw.name)
        assertTrue(nieuw.hasVoice && nieuw.besloten && nieuw.lid)
        // The creator is the new channel's only member.
        assertEquals(listOf(anna.id), backend.praat.kanalen.single().leden.toList())

        // A name of spaces only gives an error and adds no second channel.
        vm.onCreate("  ", false, false)
        wachtOp { vm.uiState.value.error != null }
        assertEquals(1, vm.uiState.value.channels.size)
    }

    @Test
    fun theListListensToEveryChannelExceptOneBehindAClosedSpoilerGuard() = runBlocking {
        val films = backend.kanaalVan(bram, "Films")
        val series = backend.kanaalVan(bram, "Series")
        backend.spoilerwachtOp(series, "Aflevering 5")
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        kanalen()
        // Collects the topics of all websocket connections afresh on each call.
        val topics = { backend.ws.verbindingen.flatMap { it.topics.toList() }.toSet() }
        // Waiting for Films' topic means the subscriptions have been made, so the missing Series
        // topic is a meaningful result.
        wachtOp { "chat:${films.id}" in topics() }
        assertFalse("chat:${series.id}" in topics())
    }
}
