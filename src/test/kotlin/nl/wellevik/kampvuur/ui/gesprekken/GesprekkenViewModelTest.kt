package nl.wellevik.kampvuur.ui.gesprekken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.ui.StandInApp
import nl.wellevik.kampvuur.ui.channels.ChannelsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation list as GesprekkenDestination and the shell build it. */
@RunWith(RobolectricTestRunner::class)
class GesprekkenViewModelTest : StandInApp() {
    private val c = app.container
    /**
     * Members are added when the test class is created; both use the password the tests log in
     * with.
     */
    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
    private val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")

    /**
     * Builds the list for Anna as the screen does; the test never calls a load, so the view model
     * loads on its own.
     */
    private fun gesprekken() = GesprekkenViewModel(
        gesprekkenApi = c.gesprekkenApi,
        membersRepository = c.membersRepository,
        dmRepository = c.dmRepository,
        inAppNotificationsRepository = c.inAppNotificationsRepository,
        sorteringStore = c.gesprekkenSorteringStore,
        spoilerpoort = c.spoilerpoort,
        currentMemberId = anna.id,
        voorgrond = c.appVoorgrond.actief,
    )

    /**
     * Supplies mark-read and the section of channels Anna has not joined.
     */
    private fun kanalen() = ChannelsViewModel(
        c.channelRepository, c.channelLidmaatschapRepository, c.chatRepository, c.voiceRepository,
        c.spoilerpoort, anna.id, c.appVoorgrond.actief,
    )

    @Test
    fun theListShowsJoinedChannelsWithUnreadAndTheLastMessageAndOtherChannelsApartAndMarkingReadClearsTheCount() = runBlocking {
        // Anna joins only Algemeen; Films lists no members, so it appears under andereKanalen and
        // not as a row.
        val algemeen = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        backend.kanaalVan(bram, "Films")
        backend.berichtVan(bram, algemeen, "Wie komt er zaterdag?")
        // Login happens before the view models are built, so their first requests carry Anna's
        // session.
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")

        val lijst = gesprekken()
        val kanalenVm = kanalen()
        // Waits for both view models: the list has a row and the channels are no longer loading.
        wachtOp { lijst.uiState.value.rijen.isNotEmpty() && !kanalenVm.uiState.value.isLoading }
        val rij = lijst.uiState.value.rijen.single()
        // Row keys take the form "kanaal-<channel id>".
        assertEquals("kanaal-${algemeen.id}", rij.sleutel)
        assertEquals(1, rij.ongelezen)
        // The row's second line: the channel's last message (the screen builds it with voorproefjeVoorKanaal).
        assertEquals(Voorproefje.Regel("Bram", "Wie komt er zaterdag?"), voorproefjeVoorKanaal((rij as GesprekRij.Kanaal).kanaal, false, anna.id))
        // The channel Anna is not in shows only in the channel list, not among the conversation
        // rows.
        assertEquals(listOf("Films"), kanalenVm.uiState.value.secties.andereKanalen.map { it.name })

        // Marking the channel read from the list reaches the server; the next load agrees.
        kanalenVm.onMarkChannelRead(algemeen.id)
        // Mark-read runs asynchronously, so the test waits for the backend's read point for (Anna,
        // channel).
        wachtOp { backend.praat.gelezenTot[anna.id to algemeen.id] != null }
        // The count drops to 0 only after this open and close of the row, which reloads it from
        // the server.
        lijst.onGesprekGeopend("kanaal-${algemeen.id}")
        lijst.onGesprekGesloten()
        wachtOp { lijst.uiState.value.rijen.single().ongelezen == 0 }
    }

    @Test
    fun pinningAFavouriteMovesTheRowAndTheServersLimitComesBackAsAnError() = runBlocking {
        // Six joined channels: one more than the five favourites the server accepts, going by the
        // error checked below.
        val kanalen = (1..6).map { backend.kanaalVan(bram, "Kanaal $it", leden = listOf(anna, bram)) }
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        val lijst = gesprekken()
        wachtOp { lijst.uiState.value.rijen.size == 6 }

        // Pins the first five one at a time, waiting for each key to leave favorietBezigSleutels
        // before the next request.
        lijst.uiState.value.rijen.take(5).forEach { lijst.onZetFavoriet(it, true); wachtOp { it.sleutel !in lijst.uiState.value.favorietBezigSleutels } }
        wachtOp { lijst.uiState.value.favorieten.size == 5 }
        assertEquals(5, lijst.uiState.value.favorietenAantal)
        // The sixth channel is the only row left outside favourites.
        assertEquals(listOf("kanaal-${kanalen[5].id}"), lijst.uiState.value.overige.map { it.sleutel })

        // The sixth is refused by the server; the error reaches the screen and nothing moves.
        var melding: GesprekkenEvent? = null
        // The collector starts before the sixth pin so the Error event cannot be missed, and it
        // reads only the first event.
        val luister = CoroutineScope(Dispatchers.Main).launch { melding = lijst.events.first() }
        lijst.onZetFavoriet(lijst.uiState.value.overige.single(), true)
        wachtOp { melding != null }
        // Stopped once the event has arrived, so the scope does not outlive the test.
        luister.cancel()
        assertTrue((melding as GesprekkenEvent.Error).message.contains("5 favorieten"))
        // The refusal leaves favourites at five.
        assertEquals(5, lijst.uiState.value.favorieten.size)
    }
}
