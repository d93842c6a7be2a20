package nl.wellevik.kampvuur.ui.lan

import nl.wellevik.kampvuur.backend.inLanWachtrij
import nl.wellevik.kampvuur.backend.lan
import nl.wellevik.kampvuur.backend.lanParty
import nl.wellevik.kampvuur.network.dto.LanAttendanceStatus
import nl.wellevik.kampvuur.network.dto.LanFragmentDto
import nl.wellevik.kampvuur.network.dto.LanQuoteDto
import nl.wellevik.kampvuur.ui.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J108–J114: the LAN screens' ViewModels as LanDestination builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LanViewModelsTest {
    private val s = StandIn()
    private val anna = s.ingelogd(s.lid("Anna"))
    private val bram = s.lid("Bram")
    private val c = s.container

    @After
    fun stop() = s.close()

    private fun hub(rol: String = "lid") = s.vm {
        LanHubViewModel(
            c.lanRepository, c.gameLibraryRepository, c.navStateRepository, anna.id,
            currentMemberRole = rol, voorgrond = c.appVoorgrond.actief, lanEvents = c.lanEvents,
        )
    }

    private fun quote(id: Int, tekst: String) =
        LanQuoteDto(id, tekst, addedByMemberId = bram.id, addedByName = "Bram", createdAt = "2026-12-01T20:00:00Z")

    @Test
    fun j108TheHubGathersTheLivePartyTheQueueAndTheFragments() {
        s.backend.lanParty("live", host = bram)
        s.backend.inLanWachtrij("Sandstorm", bram)
        s.backend.inLanWachtrij("Darude remix", anna)
        s.backend.lan.fragmenten += LanFragmentDto(9, "Intro", addedByName = "Bram")
        val vm = hub()
        s.wachtOp { !vm.uiState.value.isLoading }

        val st = vm.uiState.value
        assertEquals("live", st.party?.status)
        assertEquals(2 to 1, st.queueCount to st.queueFromMeCount)
        assertEquals("Sandstorm", st.queueNext?.title)
        assertEquals(1, st.fragmentsCount)
    }

    @Test
    fun j109AttendanceAndAutoCheckInAreSetAndOnlyTheHostClosesTheParty() {
        s.backend.lanParty("live", host = bram)
        val vm = hub()
        val events = s.verzamel(vm.events)
        s.wachtOp { vm.uiState.value.party != null }
        vm.onSetMyAttendance(LanAttendanceStatus.HERE)
        s.wachtOp { vm.uiState.value.attendance?.myStatus != null }
        vm.onSetAutoCheckin(true)
        s.wachtOp { vm.uiState.value.attendance?.myAutoEnabled == true }
        assertEquals(LanAttendanceStatus.HERE, vm.uiState.value.attendance?.myStatus)

        vm.onCloseParty()
        s.wachtOp { events.isNotEmpty() }
        assertEquals(listOf(LanHubEvent.Error("Alleen de host of een admin sluit de avond")), events)
        assertEquals("live", s.backend.lan.partijen.single().status)
    }

    @Test
    fun j110AQuoteIsTrimmedAndHangsOnTheLiveParty() {
        val avond = s.backend.lanParty("live")
        val vm = hub()
        s.wachtOp { vm.uiState.value.party != null }
        vm.onSubmitQuote("  Dat is geen bug  ", "   ")
        s.wachtOp { s.backend.lan.quotes.isNotEmpty() }
        val q = s.backend.lan.quotes.single()
        assertEquals(Triple("Dat is geen bug", null, avond.id), Triple(q.text, q.saidByName, q.partyId))
    }

    @Test
    fun j111TheQuoteBookHighlightsAQuoteAndKeepsTheOldTextAsARevision() {
        s.backend.lan.quotes += quote(1, "Wie heeft de router?")
        val vm = s.vm { QuoteboekViewModel(c.lanRepository, currentMemberRole = "lid", initialQuoteId = 1) }
        s.wachtOp { !vm.uiState.value.isLoading }
        assertEquals(1, vm.uiState.value.highlightQuoteId)

        vm.onBewerk(vm.uiState.value.quotes.single())
        vm.onBewerkingChanged(vm.uiState.value.bewerken!!.copy(tekst = "Wie heeft de switch?"))
        vm.onBewerkingOpgeslagen()
        s.wachtOp { vm.uiState.value.bewerken == null }
        assertEquals("Wie heeft de switch?", vm.uiState.value.quotes.single().text)
        vm.onGeschiedenisGevraagd(vm.uiState.value.quotes.single())
        s.wachtOp { vm.uiState.value.revisies != null }
        assertEquals(listOf("Wie heeft de router?"), vm.uiState.value.revisies!!.map { it.text })
    }

    @Test
    fun j112TheQueueFiltersOnMyTracksAndABoostMovesATrackUp() {
        s.backend.inLanWachtrij("Eerste", bram)
        val mijn = s.backend.inLanWachtrij("Tweede", anna)
        val vm = s.vm {
            LanQueueViewModel(c.lanRepository, c.trackRepository, c.youtubeSearchPolicy, anna.id, isGuest = false, voorgrond = c.appVoorgrond.actief)
        }
        s.wachtOp { vm.uiState.value.queue.size == 2 }
        vm.onSetFilter(LanQueueFilter.VAN_MIJ)
        assertEquals(listOf("Tweede"), vm.uiState.value.visibleQueue.map { it.title })

        vm.onSetFilter(LanQueueFilter.ALLES)
        vm.onBoost(mijn.id)
        s.wachtOp { vm.uiState.value.visibleQueue.firstOrNull()?.id == mijn.id }
    }

    @Test
    fun j113AnUnmarkedFragmentLeavesTheList() {
        s.backend.lan.fragmenten += listOf(LanFragmentDto(4, "Intro", addedByName = "Bram"), LanFragmentDto(5, "Outro", addedByName = "Bram"))
        val vm = s.vm { LanFragmentsViewModel(c.lanRepository, c.appVoorgrond.actief) }
        s.wachtOp { vm.uiState.value.fragments.size == 2 }
        vm.onUnmark(4)
        s.wachtOp { vm.uiState.value.fragments.map { it.id } == listOf(5) }
    }

    @Test
    fun j114TheHostSavesThePracticalInfo() {
        val avond = s.backend.lanParty("live", host = anna)
        val vm = s.vm { LanPracticalViewModel(c.lanRepository, avond.id, c.appVoorgrond.actief) }
        s.wachtOp { !vm.uiState.value.isLoading }
        assertNull(vm.uiState.value.practical?.address)
        vm.onStartEdit()
        vm.onSave("Dorpsstraat 1", "19:30", listOf("Stekkerdoos"))
        s.wachtOp { vm.uiState.value.practical?.address == "Dorpsstraat 1" }
        assertEquals(false, vm.uiState.value.isEditing)
        assertEquals(listOf("Stekkerdoos"), s.backend.lan.praktisch.getValue(avond.id).whatToBring)
    }
}
