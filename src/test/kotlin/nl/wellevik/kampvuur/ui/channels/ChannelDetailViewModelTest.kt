/*
 * Exercises ChannelDetailViewModel end to end. Each test seeds the backend with channels and
 * messages, builds the ViewModel as Anna through open, calls its handlers, and waits until uiState
 * and the backend's praat state agree. Anna and Bram are added when the test class is constructed,
 * so both exist before any channel is made. The chat cache, send queue and spoiler gate come from
 * the shared container, so a second ViewModel in the same test sees what the first left behind.
 */
package nl.wellevik.kampvuur.ui.channels

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Kanaal
import nl.wellevik.kampvuur.backend.berichtVan
import nl.wellevik.kampvuur.backend.kanaalVan
import nl.wellevik.kampvuur.backend.praat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One channel's chat as ChannelsDestination builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ChannelDetailViewModelTest : StandInApp() {
    private val c = app.container
    /**
     * The login name and password registered here are the ones open passes to loginWithPassword.
     */
    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
    private val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")

    /** Opens [kanaal] for Anna the way ChannelsDestination does: the channel from the list. */
    private fun open(kanaal: Kanaal): ChannelDetailViewModel = runBlocking {
        // Login comes first because the channel list, and so the DTO given to the ViewModel, is
        // fetched as the logged-in member. A second open in one test logs in again.
        c.sessionRepository.loginWithPassword("anna", "vuur-en-vlam")
        val dto = (c.channelRepository.getChannels() as ApiResult.Success).value.single { it.id == kanaal.id }
        ChannelDetailViewModel(
            chatRepository = c.chatRepository,
            membersRepository = c.membersRepository,
            membershipRepository = c.channelLidmaatschapRepository,
            voiceRepository = c.voiceRepository,
            presenceApi = c.presenceApi,
            channelNotificationsRepository = c.channelNotificationsRepository,
            summaryRepository = c.samenvattingRepository,
            pushNotificationCanceller = c.pushNotificationCanceller,
            downloadRepository = c.attachmentDownloadRepository,
            mediaShrinker = c.mediaShrinker,
            uploadManager = c.attachmentUploadManager,
            connectivityObserver = c.connectivityObserver,
            chatBerichtenCache = c.chatBerichtenCache,
            verzendWachtrij = c.verzendWachtrij,
            spoilerpoort = c.spoilerpoort,
            appVoorgrond = c.appVoorgrond.actief,
            channel = dto,
            currentMemberId = anna.id,
        )
    }

    @Test
    fun openingAChannelShowsItsMessagesNewestFirstAndMarksItRead() {
        val kanaal = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        backend.berichtVan(bram, kanaal, "Eerste")
        backend.berichtVan(bram, kanaal, "Tweede")
        val vm = open(kanaal)
        // The two messages get ids 1 and 2. On the read call, the backend sets the read mark to
        // the channel's last message id, so the wait also proves the channel was marked read up to
        // 2.
        wachtOp { vm.uiState.value.messages.size == 2 && backend.praat.gelezenTot[anna.id to kanaal.id] == 2 }
        // Newest first: "Tweede", sent second, comes before "Eerste".
        assertEquals(listOf("Tweede", "Eerste"), vm.uiState.value.messages.map { it.body })
        assertEquals("Algemeen", vm.uiState.value.channelName)
    }

    @Test
    fun aSentMessageReachesTheServerAndCanBeEditedReactedToPinnedAndDeleted() {
        val kanaal = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        val vm = open(kanaal)
        wachtOp { !vm.uiState.value.isLoading }

        // A blank text makes no pending bubble at all, which is why the assertion needs no wait.
        vm.onSend("   ")
        assertTrue(vm.uiState.value.pendingMessages.isEmpty())
        vm.onSend("Hoi allemaal")
        // A finished send means the pending bubble is gone and the server's copy is in messages.
        wachtOp { vm.uiState.value.pendingMessages.isEmpty() && vm.uiState.value.messages.isNotEmpty() }
        val bericht = vm.uiState.value.messages.single()
        assertEquals("Hoi allemaal", backend.praat.berichten.single().tekst)

        vm.onEditMessage(bericht.id, "Hoi iedereen")
        // The backend sets bewerktOp on an edit, which the ViewModel shows as a non-null editedAt.
        wachtOp { vm.uiState.value.messages.single().editedAt != null }
        assertEquals("Hoi iedereen", backend.praat.berichten.single().tekst)

        // The reaction was not yet given, so toggling adds it, and the single reaction is marked
        // as Anna's own.
        vm.onToggleReaction(bericht.id, "🔥")
        wachtOp { vm.uiState.value.messages.single().reactions.isNotEmpty() }
        assertTrue(vm.uiState.value.messages.single().reactions.single().mine)

        vm.onTogglePin(vm.uiState.value.messages.single())
        wachtOp { vm.uiState.value.pinnedMessages.isNotEmpty() }

        // After a delete, the message stays in the list, flagged deleted. On the backend, its
        // verwijderd flag is set.
        vm.onDeleteMessage(bericht.id)
        wachtOp { vm.uiState.value.messages.single().deleted }
        assertTrue(backend.praat.berichten.single().verwijderd)
    }

    @Test
    fun aNewestPageThatMissesTheHeldMessagesLeavesNoGap() {
        val kanaal = backend.kanaalVan(bram, "Algemeen", leden = listOf(anna, bram))
        // The 120 messages get ids 1 to 120, and the first load shows the newest 50 of them.
        val berichten = (1..120).map { backend.berichtVan(bram, kanaal, "Bericht $it") }
        val vm = open(kanaal)
        wachtOp { vm.uiState.value.messages.size == 50 }

        // A jump to an old message shows the window around it; reloading the newest page leaves it be.
        vm.onJumpToMessage(berichten[4].id)
        // berichten[4] has id 5, far older than the first page. onRetry reloads, and the assertion
        // proves the window around id 5 is kept rather than replaced by the newest page.
        wachtOp { vm.uiState.value.highlightedMessageId == berichten[4].id }
        val venster = vm.uiState.value.messages.map { it.id }
        vm.onRetry()
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals(venster, vm.uiState.value.messages.map { it.id })

        // The cached page of a channel opened again after 60 more messages makes way for the newest.
        val nieuw = (121..180).map { backend.berichtVan(bram, kanaal, "Bericht $it") }
        // Ids 121 to 180 were added after the first ViewModel cached its page. The new ViewModel
        // must end with exactly ids 180 down to 131, with no cached older ids mixed in.
        val weer = open(kanaal)
        wachtOp { weer.uiState.value.messages.firstOrNull()?.id == nieuw.last().id && !weer.uiState.value.isLoading }
        assertEquals(nieuw.takeLast(50).map { it.id }.reversed(), weer.uiState.value.messages.map { it.id })
    }

    @Test
    fun aRefusedSendStaysAsFailedUntilDiscarded() {
        // Films holds only its maker, Bram. Anna can see this open channel, but the backend
        // refuses her send with 403 because she is not a member.
        val films = backend.kanaalVan(bram, "Films")
        val vm = open(films)
        wachtOp { !vm.uiState.value.isLoading }

        // Anna is not a member: the server refuses and the bubble stays as failed, with its text.
        vm.onSend("Mag ik meedoen?")
        // A refused send turns the bubble FAILED instead of dropping it, and the bubble keeps its
        // text.
        wachtOp { vm.uiState.value.pendingMessages.singleOrNull()?.status == SendStatus.FAILED }
        val mislukt = vm.uiState.value.pendingMessages.single()
        assertEquals("Mag ik meedoen?", mislukt.body)

        // Discarding by localId removes the bubble at once. The backend's message list stays empty
        // because nothing was stored.
        vm.onDiscardPending(mislukt.localId)
        assertTrue(vm.uiState.value.pendingMessages.isEmpty())
        assertTrue(backend.praat.berichten.isEmpty())
    }

    @Test
    fun membersAreAddedAndRemovedInAClosedChannelTheListHearsItAndTheLastMemberCannotLeave() {
        // Anna made this closed channel and is its only member, so the member list starts at one
        // and she may add others.
        val kanaal = backend.kanaalVan(anna, "Geheim", besloten = true)
        val vm = open(kanaal)
        wachtOp { !vm.uiState.value.isLoading }
        val wijzigingen = mutableListOf<LidmaatschapWijziging>()
        // Collection starts before onLidToevoegen, so the change that call emits is caught. The
        // job is cancelled at the end.
        val luister = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
            vm.lidmaatschapWijzigingen.collect { wijzigingen += it }
        }

        vm.onLedenOpen()
        wachtOp { vm.uiState.value.leden.size == 1 }
        assertTrue(vm.uiState.value.magLedenToevoegen)
        vm.onLidToevoegen(bram.id)
        wachtOp { vm.uiState.value.leden.size == 2 }
        assertEquals(setOf(anna.id, bram.id), kanaal.leden)
        assertEquals(LidmaatschapWijziging(kanaal.id, true, 2), wijzigingen.last())

        vm.onLidVerwijderen(bram.id)
        // Waiting for lidmaatschapBezig to clear makes sure the removal has finished before
        // onStoppen starts.
        wachtOp { vm.uiState.value.leden.size == 1 && !vm.uiState.value.lidmaatschapBezig }

        var melding: ChannelDetailEvent? = null
        // The collector is started before onStoppen so the Error is not missed. Anna is the last
        // member of a closed channel, so the backend answers 409 and she stays in.
        val fouten = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { melding = vm.events.first() }
        vm.onStoppen()
        wachtOp { melding != null }
        // Both collectors are cancelled before the assertions, so no coroutine outlives the test.
        luister.cancel(); fouten.cancel()
        assertTrue((melding as ChannelDetailEvent.Error).message.startsWith("Je bent het laatste lid"))
        assertEquals(setOf(anna.id), kanaal.leden)
    }
}
