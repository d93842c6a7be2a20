/*
 * Builds each LAN ViewModel inside vm { } from the shared container's repositories and seeds the
 * backend's lan store with parties, queue items, fragments, quotes or practical info. It then
 * polls uiState with wachtOp until loading has settled before asserting. Actions are fired the way
 * the user would fire them. Their effect is checked either in the ViewModel's state or directly in
 * the backend store, so each test covers the path from ViewModel through repository to server and
 * back. JUnit creates a fresh instance for each test, so the member fields never carry state from
 * one test into the next.
 */
package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.backend.inLanWachtrij
import nl.wellevik.kampvuur.backend.lan
import nl.wellevik.kampvuur.backend.lanParty
import nl.wellevik.kampvuur.network.dto.LanAttendanceStatus
import nl.wellevik.kampvuur.network.dto.LanFragmentDto
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The LAN screens' ViewModels as LanDestination builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LanViewModelsTest : StandInApp() {
    private val anna = lid("Anna")
    /**
     * Created with inloggen = false. The hub is built with the first member's id, so anything this
     * member queues or adds counts as someone else's from the hub's point of view.
     */
    private val bram = lid("Bram", inloggen = false)
    private val c = container

    /**
     * Builds the hub for the first member with role lid by default. The close-party refusal below
     * depends on this member being neither host nor admin.
     */
    private fun hub(rol: String = "lid") = vm {
        LanHubViewModel(
            c.lanRepository, c.gameLibraryRepository, c.navStateRepository, anna.id,
            currentMemberRole = rol, voorgrond = c.appVoorgrond.actief, lanEvents = c.lanEvents,
        )
    }

    /**
     * Builds a quote attributed to the second member; only the id and the text vary between uses.
     */
    private fun quote(id: Int, tekst: String) =
        LanQuoteDto(id, tekst, addedByMemberId = bram.id, addedByName = "Bram", createdAt = "2026-12-01T20:00:00Z")

    @Test
    fun theHubGathersTheLivePartyTheQueueAndTheFragments() {
        backend.lanParty("live", host = bram)
        backend.inLanWachtrij("Sandstorm", bram)
        backend.inLanWachtrij("Darude remix", anna)
        backend.lan.fragmenten += LanFragmentDto(9, "Intro", addedByName = "Bram")
        val vm = hub()
        // The assertions below need the state after the first load, not the initial defaults, so
        // the test waits until isLoading is false.
        wachtOp { !vm.uiState.value.isLoading }

        val st = vm.uiState.value
        assertEquals("live", st.party?.status)
        // Two items are queued and one of them was added by the hub's own member, which gives the
        // pair 2 to 1. queueNext is the item that was queued first.
        assertEquals(2 to 1, st.queueCount to st.queueFromMeCount)
        assertEquals("Sandstorm", st.queueNext?.title)
        assertEquals(1, st.fragmentsCount)
    }

    @Test
    fun attendanceAndAutoCheckInAreSetAndOnlyTheHostClosesTheParty() {
        backend.lanParty("live", host = bram)
        val vm = hub()
        // Collection starts before any action so the Error emitted by onCloseParty is not missed.
        val events = verzamel(vm.events)
        wachtOp { vm.uiState.value.party != null }
        vm.onSetMyAttendance(LanAttendanceStatus.HERE)
        // Each change is awaited before the next call, which keeps the attendance update and the
        // auto check-in update in a fixed order.
        wachtOp { vm.uiState.value.attendance?.myStatus != null }
        vm.onSetAutoCheckin(true)
        wachtOp { vm.uiState.value.attendance?.myAutoEnabled == true }
        assertEquals(LanAttendanceStatus.HERE, vm.uiState.value.attendance?.myStatus)

        vm.onCloseParty()
        wachtOp { events.isNotEmpty() }
        // The party's host is the other member and the role is lid, so closing is refused with
        // exactly one Error event. The backend's single party keeps its live status.
        assertEquals(listOf(LanHubEvent.Error("Alleen de host of een admin sluit de avond")), events)
        assertEquals("live", backend.lan.partijen.single().status)
    }

    @Test
    fun aQuoteIsTrimmedAndHangsOnTheLiveParty() {
        val avond = backend.lanParty("live")
        val vm = hub()
        wachtOp { vm.uiState.value.party != null }
        // The text has surrounding spaces and the second argument is whitespace only. The
        // assertion below expects the text trimmed, a null saidByName and the live party's id as
        // partyId.
        vm.onSubmitQuote("  Dat is geen bug  ", "   ")
        wachtOp { backend.lan.quotes.isNotEmpty() }
        val q = backend.lan.quotes.single()
        assertEquals(Triple("Dat is geen bug", null, avond.id), Triple(q.text, q.saidByName, q.partyId))
    }

    @Test
    fun theQuoteBookHighlightsAQuoteAndKeepsTheOldTextAsARevision() {
        backend.lan.quotes += quote(1, "Wie heeft de router?")
        // initialQuoteId 1 makes the quote book report that quote as highlighted once it has
        // loaded.
        val vm = vm { QuoteboekViewModel(c.lanRepository, currentMemberRole = "lid", initialQuoteId = 1) }
        wachtOp { !vm.uiState.value.isLoading }
        assertEquals(1, vm.uiState.value.highlightQuoteId)

        // Editing takes three calls: start editing a quote, replace the draft held in bewerken,
        // then save. bewerken returns to null once the save has completed.
        vm.onBewerk(vm.uiState.value.quotes.single())
        vm.onBewerkingChanged(vm.uiState.value.bewerken!!.copy(tekst = "Wie heeft de switch?"))
        vm.onBewerkingOpgeslagen()
        wachtOp { vm.uiState.value.bewerken == null }
        assertEquals("Wie heeft de switch?", vm.uiState.value.quotes.single().text)
        // After one edit, the revision history holds exactly the previous wording.
        vm.onGeschiedenisGevraagd(vm.uiState.value.quotes.single())
        wachtOp { vm.uiState.value.revisies != null }
        assertEquals(listOf("Wie heeft de router?"), vm.uiState.value.revisies!!.map { it.text })
    }

    @Test
    fun theQueueFiltersOnMyTracksAndABoostMovesATrackUp() {
        backend.inLanWachtrij("Eerste", bram)
        val mijn = backend.inLanWachtrij("Tweede", anna)
        val vm = vm {
            LanQueueViewModel(c.lanRepository, c.trackRepository, c.youtubeSearchPolicy, anna.id, isGuest = false, voorgrond = c.appVoorgrond.actief)
        }
        wachtOp { vm.uiState.value.queue.size == 2 }
        // VAN_MIJ keeps only the items added by the ViewModel's member, so only the second queued
        // track stays. The assertion is made without waiting, so the filter is applied to
        // visibleQueue straight away.
        vm.onSetFilter(LanQueueFilter.VAN_MIJ)
        assertEquals(listOf("Tweede"), vm.uiState.value.visibleQueue.map { it.title })

        vm.onSetFilter(LanQueueFilter.ALLES)
        // The filter is reset to ALLES first so both tracks are visible. Boosting the track that
        // was queued second must then move it to the front.
        vm.onBoost(mijn.id)
        wachtOp { vm.uiState.value.visibleQueue.firstOrNull()?.id == mijn.id }
    }

    @Test
    fun anUnmarkedFragmentLeavesTheList() {
        backend.lan.fragmenten += listOf(LanFragmentDto(4, "Intro", addedByName = "Bram"), LanFragmentDto(5, "Outro", addedByName = "Bram"))
        val vm = vm { LanFragmentsViewModel(c.lanRepository, c.appVoorgrond.actief) }
        wachtOp { vm.uiState.value.fragments.size == 2 }
        // Unmarking fragment 4 must leave only fragment 5 in the list.
        vm.onUnmark(4)
        wachtOp { vm.uiState.value.fragments.map { it.id } == listOf(5) }
    }

    @Test
    fun theHostSavesThePracticalInfo() {
        val avond = backend.lanParty("live", host = anna)
        val vm = vm { LanPracticalViewModel(c.lanRepository, avond.id, c.appVoorgrond.actief) }
        wachtOp { !vm.uiState.value.isLoading }
        // Before any save, the party's practical info has no address.
        assertNull(vm.uiState.value.practical?.address)
        vm.onStartEdit()
        // Saving must end edit mode and reach the backend's praktisch map under the party's id,
        // with the what-to-bring list stored as given.
        vm.onSave("Dorpsstraat 1", "19:30", listOf("Stekkerdoos"))
        wachtOp { vm.uiState.value.practical?.address == "Dorpsstraat 1" }
        assertEquals(false, vm.uiState.value.isEditing)
        assertEquals(listOf("Stekkerdoos"), backend.lan.praktisch.getValue(avond.id).whatToBring)
    }
}
