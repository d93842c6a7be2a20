/*
 * Tests ChannelZoekViewModel on its own and through ChannelZoekPaneel, both built over the
 * container's chatZoekBeleid with one channel as home. Anna logs in before the ViewModel is made,
 * so the searches run as her. A term is set with onZoektermChanged but only sent by onZoeken, and
 * the hits, busy flag and error are then read from uiState.
 */
package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.ui.SchermRegel
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Searching a channel (and all channels) from the chat, as ChannelsDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class ChannelZoekViewModelTest : StandInApp() {
    @get:Rule
    val compose = SchermRegel()

    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")

    @Test
    fun aTermFindsMarkedHitsInThisChannelOrAllAndTooShortOrTooLongTermsAreHandledLocally() {
        val algemeen = backend.kanaalVan(anna, "Algemeen")
        val films = backend.kanaalVan(anna, "Films")
        backend.berichtVan(anna, algemeen, "Zaterdag kampvuur, zaterdag!")
        backend.berichtVan(anna, films, "Zaterdag film")
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        val vm = ChannelZoekViewModel(app.container.chatZoekBeleid, algemeen.id)

        // The surrounding spaces do not stop a match, since the term is trimmed before it is
        // matched.
        vm.onZoektermChanged("  zaterdag ")
        vm.onZoeken()
        wachtOp { !vm.uiState.value.bezig && vm.uiState.value.treffers.isNotEmpty() }
        val treffer = vm.uiState.value.treffers.single()
        // Both occurrences in "Zaterdag kampvuur, zaterdag!" are marked regardless of case: 0
        // until 8 and 19 until 27, with the end exclusive. Only the Algemeen message counts while
        // the search is limited to this channel.
        assertEquals(listOf(0 until 8, 19 until 27), treffer.bereiken.map { it.start until it.eind })

        // Widening to all channels runs the search again and adds the Films message, giving 2
        // hits.
        vm.onAlleKanalenChanged(true)
        wachtOp { vm.uiState.value.treffers.size == 2 }

        // A one-letter term ends with geenTreffers and an empty list rather than an error.
        vm.onZoektermChanged("z")
        vm.onZoeken()
        wachtOp { !vm.uiState.value.bezig }
        assertTrue(vm.uiState.value.geenTreffers && vm.uiState.value.treffers.isEmpty())

        // Clearing the term while a search runs keeps it cleared when the answer comes.
        vm.onZoektermChanged("zaterdag")
        vm.onZoeken()
        // Clearing right after onZoeken, before the answer arrives, must still leave gezochtOp
        // null and no hits once the search finishes.
        vm.onZoektermGewist()
        wachtOp { !vm.uiState.value.bezig }
        assertTrue(vm.uiState.value.gezochtOp == null && vm.uiState.value.treffers.isEmpty())

        // The field itself stops at 100 characters.
        vm.onZoektermChanged("x".repeat(101))
        assertEquals(100, vm.uiState.value.zoekterm.length)
    }

    @Test
    fun theErrorBarOfAFailedSearchCloses() {
        val algemeen = backend.kanaalVan(anna, "Algemeen")
        runBlocking { app.container.sessionRepository.loginWithPassword("anna", "vuur-en-vlam") }
        val vm = ChannelZoekViewModel(app.container.chatZoekBeleid, algemeen.id)
        compose.toon { ChannelZoekPaneel(vm, "Algemeen", onSluiten = {}, onOpenBericht = { _, _ -> }) }
        // Listing the search route in backend.storingen is how this test makes the search fail.
        // The failure shows as an error bar with a "Sluiten" button.
        backend.storingen += "GET /api/chat/search"
        vm.onZoektermChanged("zaterdag")
        vm.onZoeken()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Sluiten").fetchSemanticsNodes().isNotEmpty() }
        // Closing the bar clears fout in the ViewModel.
        compose.onNodeWithText("Sluiten").performClick()
        assertNull(vm.uiState.value.fout)
    }
}
