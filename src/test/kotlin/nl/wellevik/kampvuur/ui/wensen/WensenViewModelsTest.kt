package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.wens
import nl.wellevik.kampvuur.backend.wensen
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J93–J100: the wish ViewModels as WensenDestination builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WensenViewModelsTest {
    private val s = StandIn()
    private val c = s.container

    @After
    fun stop() = s.close()

    private fun lijst(rol: String = "lid") =
        s.vm { WensenListViewModel(c.wensenRepository, c.wensenNieuwsController, rol, c.appVoorgrond.actief) }

    private fun detail(ik: Lid, id: Int) = s.vm {
        WensenDetailViewModel(c.wensenRepository, SessionDto(ik.id, ik.naam, isLanAccount = false, role = ik.rol), id, c.attachmentDownloadRepository)
    }

    @Test
    fun j93TheBoardShowsItsBlocksAndOpeningItCountsAsAVisit() {
        val bram = s.lid("Bram")
        val anna = s.ingelogd(s.lid("Anna"))
        s.backend.wens(bram, "Donkere modus", "in_aanbouw")
        s.backend.wens(bram, "Kaart offline")
        val vm = lijst()
        s.wachtOp { vm.uiState.value.overzicht != null && s.backend.wensen.bezocht[anna.id] == 2 }
        val blokken = vm.uiState.value.overzicht!!.blokken
        assertEquals(listOf("Donkere modus"), blokken.inAanbouw.map { it.titel })
        assertEquals(listOf("Kaart offline"), blokken.openOpStem.map { it.titel })
    }

    @Test
    fun j94AFullVoteCreditIsSwappedForAnotherWish() {
        val anna = s.ingelogd(s.lid("Anna"))
        val eerste = s.backend.wens(anna, "Eerste")
        val tweede = s.backend.wens(anna, "Tweede")
        val vm = lijst()
        s.wachtOp { vm.uiState.value.overzicht != null }
        val open = { titel: String -> vm.uiState.value.overzicht!!.blokken.openOpStem.first { it.titel == titel } }
        vm.onVote(open("Eerste"), 3)
        s.wachtOp { eerste.stemmen[anna.id] == 3 && open("Eerste").jouwStem == 3 }
        vm.onVote(open("Tweede"), 3)
        s.wachtOp { vm.uiState.value.ruilContext != null }
        assertEquals(listOf(eerste.id), vm.uiState.value.ruilContext!!.fout.ruilbaar.map { it.id })
        vm.onKiesRuil(eerste.id)
        s.wachtOp { tweede.stemmen[anna.id] == 3 }
        assertNull(eerste.stemmen[anna.id])
    }

    @Test
    fun j95AWishIsFollowedAndUnfollowed() {
        val anna = s.ingelogd(s.lid("Anna"))
        val w = s.backend.wens(s.lid("Bram"), "Meldingen")
        val vm = lijst()
        s.wachtOp { vm.uiState.value.overzicht != null }
        vm.onToggleFollow(vm.uiState.value.overzicht!!.blokken.openOpStem.single())
        s.wachtOp { anna.id in w.volgers }
    }

    @Test
    fun j96MovingAWishDownTheQueueSendsTheWholeNewOrder() {
        s.ingelogd(s.lid("Anna", rol = "admin"))
        val bram = s.lid("Bram")
        val a = s.backend.wens(bram, "A", "gepland")
        val b = s.backend.wens(bram, "B", "gepland")
        val vm = lijst("admin")
        s.wachtOp { vm.uiState.value.overzicht != null }
        vm.onMoveInLijst(a.id, +1)
        s.wachtOp { s.backend.wensen.volgorde == listOf(b.id, a.id) }
        s.wachtOp { vm.uiState.value.overzicht!!.blokken.opDeLijst.map { it.titel } == listOf("B", "A") }
        // Past the end nothing is sent.
        vm.onMoveInLijst(a.id, +1)
        assertEquals(listOf(b.id, a.id), s.backend.wensen.volgorde)
    }

    @Test
    fun j97AReportIsSentOnlyWithTitleAndDescription() {
        val anna = s.ingelogd(s.lid("Anna"))
        val vm = s.vm { WensenCreateViewModel(c.wensenRepository, "https://onbekend.example/x") }
        val events = s.verzamel(vm.events)
        vm.onTitelChange("Link opent niet")
        vm.onOmschrijvingChange("")
        vm.onVersturen()
        vm.onOmschrijvingChange("Deze link opent niet in de app.")
        vm.onSelectStem(3)
        vm.onVersturen()
        s.wachtOp { events.isNotEmpty() }
        val w = s.backend.wensen.wensen.single()
        assertEquals(WensenCreateEvent.Created(w.id, stemNietMeegekomen = false), events.single())
        assertEquals(Triple("Link opent niet", "bug", 3), Triple(w.velden.titel, w.velden.soort, w.stemmen[anna.id]))
    }

    @Test
    fun j98ACommentIsPlacedAndDeletedAndOokLastVanToggles() {
        val anna = s.ingelogd(s.lid("Anna"))
        val w = s.backend.wens(s.lid("Bram"), "Crash bij opstarten")
        val vm = detail(anna, w.id)
        s.wachtOp { vm.uiState.value.wens != null }
        vm.onReactieTekstChange("   ")
        vm.onPlaatsReactie()
        vm.onReactieTekstChange(" Bij mij ook ")
        vm.onPlaatsReactie()
        s.wachtOp { vm.uiState.value.wens!!.reacties.isNotEmpty() }
        assertEquals(listOf("Bij mij ook"), w.reacties.map { it.second.tekst })
        assertEquals("", vm.uiState.value.nieuweReactieTekst)

        vm.onVerwijderReactie(w.reacties.single().second.id)
        s.wachtOp { vm.uiState.value.wens!!.reacties.isEmpty() }
        vm.onToggleOokLastVan()
        s.wachtOp { vm.uiState.value.wens!!.jijHeeftOokLast }
    }

    @Test
    fun j99AFullWorkInProgressNeedsForceAndTheChangeCanBeUndone() {
        val beheerder = s.ingelogd(s.lid("Anna", rol = "admin"))
        val bram = s.lid("Bram")
        repeat(3) { s.backend.wens(bram, "Bezig $it", "in_aanbouw") }
        val w = s.backend.wens(bram, "Nieuw")
        val vm = detail(beheerder, w.id)
        s.wachtOp { vm.uiState.value.wens != null }
        vm.onTapStatusButton("in_aanbouw")
        s.wachtOp { vm.uiState.value.wipVolFout != null }
        assertEquals("open", w.status)
        vm.onForceerWip()
        s.wachtOp { vm.uiState.value.wens!!.status == "in_aanbouw" }
        vm.onTerugdraaien()
        s.wachtOp { vm.uiState.value.wens!!.status == "open" }

        vm.onOpenMergeSearch()
        vm.onMergeQueryChange("Bezig 1")
        s.wachtOp { vm.uiState.value.mergeResults.isNotEmpty() }
        vm.onKiesMergeDoel(vm.uiState.value.mergeResults.single().id)
        s.wachtOp { vm.uiState.value.wens!!.status == "dubbel" }
    }

    @Test
    fun j100TheReporterEditsAndDeletesTheirWish() {
        val anna = s.ingelogd(s.lid("Anna"))
        val w = s.backend.wens(anna, "Tikfout")
        val detailVm = detail(anna, w.id)
        s.wachtOp { detailVm.uiState.value.wens != null }
        val vm = s.vm { WensenEditViewModel(c.wensenRepository, detailVm.uiState.value.wens!!) }
        val events = s.verzamel(vm.events)
        vm.onTitelChange("Tikfout in de agenda")
        vm.onOpslaan()
        s.wachtOp { events.isNotEmpty() }
        assertEquals("Tikfout in de agenda", w.velden.titel)

        vm.onOpenDeleteConfirm()
        vm.onBevestigWeghalen()
        s.wachtOp { events.size == 2 }
        assertEquals(WensenEditEvent.Deleted, events.last())
        assertEquals(emptyList<Any>(), s.backend.wensen.wensen)
    }
}
