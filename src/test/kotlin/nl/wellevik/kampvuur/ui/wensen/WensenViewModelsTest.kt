/*
 * Exercises the wish ViewModels for list, detail, create and edit, built as WensenDestination
 * builds them, against the backend's in-memory wish state. Each test seeds members and wishes on
 * backend, then builds a ViewModel through lijst, detail or vm and fires its actions. Most tests
 * put both uiState and backend state into their wachtOp conditions, so they prove that the request
 * reached the server as well as that the screen state changed. Events from create and edit are
 * gathered with verzamel before the first action.
 */
package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.wens
import nl.wellevik.kampvuur.backend.wensen
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The wish ViewModels as WensenDestination builds them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WensenViewModelsTest : StandInApp() {
    private val c = container

    /**
     * rol is passed straight through as the member's role. The reordering test passes admin.
     */
    private fun lijst(rol: String = "lid") =
        vm { WensenListViewModel(c.wensenRepository, c.wensenNieuwsController, rol, c.appVoorgrond.actief) }

    /**
     * The session is built from the given member, including the role, so admin-only detail actions
     * depend on which member is passed.
     */
    private fun detail(ik: Lid, id: Int) = vm {
        WensenDetailViewModel(c.wensenRepository, SessionDto(ik.id, ik.naam, isLanAccount = false, role = ik.rol), id, c.attachmentDownloadRepository)
    }

    @Test
    fun theBoardShowsItsBlocksAndOpeningItCountsAsAVisit() {
        val bram = lid("Bram", inloggen = false)
        val anna = lid("Anna")
        backend.wens(bram, "Donkere modus", "in_aanbouw")
        backend.wens(bram, "Kaart offline")
        val vm = lijst()
        // The condition also needs the backend's bezocht entry for Anna to reach 2, tying the
        // board's opening to a recorded visit.
        wachtOp { vm.uiState.value.overzicht != null && backend.wensen.bezocht[anna.id] == 2 }
        val blokken = vm.uiState.value.overzicht!!.blokken
        // A wish seeded as in_aanbouw lands in inAanbouw, while one seeded without a status lands
        // in openOpStem.
        assertEquals(listOf("Donkere modus"), blokken.inAanbouw.map { it.titel })
        assertEquals(listOf("Kaart offline"), blokken.openOpStem.map { it.titel })
    }

    @Test
    fun aFullVoteCreditIsSwappedForAnotherWish() {
        val anna = lid("Anna")
        val eerste = backend.wens(anna, "Eerste")
        val tweede = backend.wens(anna, "Tweede")
        val vm = lijst()
        wachtOp { vm.uiState.value.overzicht != null }
        val open = { titel: String -> vm.uiState.value.overzicht!!.blokken.openOpStem.first { it.titel == titel } }
        // After 3 on Eerste, a 3 on Tweede is expected to yield a ruilContext offering Eerste as
        // ruilbaar. Choosing it moves the 3 to Tweede and clears Anna's vote on Eerste.
        vm.onVote(open("Eerste"), 3)
        wachtOp { eerste.stemmen[anna.id] == 3 && open("Eerste").jouwStem == 3 }
        vm.onVote(open("Tweede"), 3)
        wachtOp { vm.uiState.value.ruilContext != null }
        assertEquals(listOf(eerste.id), vm.uiState.value.ruilContext!!.fout.ruilbaar.map { it.id })
        vm.onKiesRuil(eerste.id)
        wachtOp { tweede.stemmen[anna.id] == 3 }
        assertNull(eerste.stemmen[anna.id])
    }

    @Test
    fun aWishIsFollowedAndUnfollowed() {
        val anna = lid("Anna")
        val w = backend.wens(lid("Bram", inloggen = false), "Meldingen")
        val vm = lijst()
        wachtOp { vm.uiState.value.overzicht != null }
        vm.onToggleFollow(vm.uiState.value.overzicht!!.blokken.openOpStem.single())
        wachtOp { anna.id in w.volgers }
    }

    @Test
    fun movingAWishDownTheQueueSendsTheWholeNewOrder() {
        lid("Anna", rol = "admin")
        val bram = lid("Bram", inloggen = false)
        val a = backend.wens(bram, "A", "gepland")
        val b = backend.wens(bram, "B", "gepland")
        val vm = lijst("admin")
        wachtOp { vm.uiState.value.overzicht != null }
        // Moving A by +1 among two gepland wishes must send the whole new order [B, A], and the
        // opDeLijst block must follow it.
        vm.onMoveInLijst(a.id, +1)
        wachtOp { backend.wensen.volgorde == listOf(b.id, a.id) }
        wachtOp { vm.uiState.value.overzicht!!.blokken.opDeLijst.map { it.titel } == listOf("B", "A") }
        // Past the end nothing is sent.
        vm.onMoveInLijst(a.id, +1)
        assertEquals(listOf(b.id, a.id), backend.wensen.volgorde)
    }

    @Test
    fun aReportIsSentOnlyWithTitleAndDescription() {
        val anna = lid("Anna")
        // No soort is chosen here, yet the stored wish must end up with soort bug.
        val vm = vm { WensenCreateViewModel(c.wensenRepository, "https://onbekend.example/x") }
        val events = verzamel(vm.events)
        vm.onTitelChange("Link opent niet")
        vm.onOmschrijvingChange("")
        // This first send has an empty description and must create nothing. Only the second send,
        // after a description and a vote of 3, gives the single Created event and wish.
        vm.onVersturen()
        vm.onOmschrijvingChange("Deze link opent niet in de app.")
        vm.onSelectStem(3)
        vm.onVersturen()
        wachtOp { events.isNotEmpty() }
        val w = backend.wensen.wensen.single()
        assertEquals(WensenCreateEvent.Created(w.id, stemNietMeegekomen = false), events.single())
        assertEquals(Triple("Link opent niet", "bug", 3), Triple(w.velden.titel, w.velden.soort, w.stemmen[anna.id]))
    }

    @Test
    fun aCommentIsPlacedAndDeletedAndOokLastVanToggles() {
        val anna = lid("Anna")
        val w = backend.wens(lid("Bram", inloggen = false), "Crash bij opstarten")
        val vm = detail(anna, w.id)
        wachtOp { vm.uiState.value.wens != null }
        // A blank comment must not be placed. The padded text is stored trimmed, and the input is
        // cleared afterwards.
        vm.onReactieTekstChange("   ")
        vm.onPlaatsReactie()
        vm.onReactieTekstChange(" Bij mij ook ")
        vm.onPlaatsReactie()
        wachtOp { vm.uiState.value.wens!!.reacties.isNotEmpty() }
        assertEquals(listOf("Bij mij ook"), w.reacties.map { it.second.tekst })
        assertEquals("", vm.uiState.value.nieuweReactieTekst)

        vm.onVerwijderReactie(w.reacties.single().second.id)
        wachtOp { vm.uiState.value.wens!!.reacties.isEmpty() }
        vm.onToggleOokLastVan()
        wachtOp { vm.uiState.value.wens!!.jijHeeftOokLast }
    }

    @Test
    fun aFullWorkInProgressNeedsForceAndTheChangeCanBeUndone() {
        // Three wishes already in_aanbouw make a fourth move there end in wipVolFout, leaving the
        // wish open until onForceerWip.
        val beheerder = lid("Anna", rol = "admin")
        val bram = lid("Bram", inloggen = false)
        repeat(3) { backend.wens(bram, "Bezig $it", "in_aanbouw") }
        val w = backend.wens(bram, "Nieuw")
        val vm = detail(beheerder, w.id)
        wachtOp { vm.uiState.value.wens != null }
        vm.onTapStatusButton("in_aanbouw")
        wachtOp { vm.uiState.value.wipVolFout != null }
        assertEquals("open", w.status)
        vm.onForceerWip()
        wachtOp { vm.uiState.value.wens!!.status == "in_aanbouw" }
        // onTerugdraaien undoes the forced move back to open.
        vm.onTerugdraaien()
        wachtOp { vm.uiState.value.wens!!.status == "open" }

        // The query Bezig 1 must give exactly one merge target, and choosing it marks the wish
        // dubbel.
        vm.onOpenMergeSearch()
        vm.onMergeQueryChange("Bezig 1")
        wachtOp { vm.uiState.value.mergeResults.isNotEmpty() }
        vm.onKiesMergeDoel(vm.uiState.value.mergeResults.single().id)
        wachtOp { vm.uiState.value.wens!!.status == "dubbel" }
    }

    @Test
    fun theReporterEditsAndDeletesTheirWish() {
        val anna = lid("Anna")
        val w = backend.wens(anna, "Tikfout")
        val detailVm = detail(anna, w.id)
        wachtOp { detailVm.uiState.value.wens != null }
        // The edit ViewModel starts from the wish as the detail ViewModel loaded it, so the detail
        // has to be loaded first.
        val vm = vm { WensenEditViewModel(c.wensenRepository, detailVm.uiState.value.wens!!) }
        val events = verzamel(vm.events)
        vm.onTitelChange("Tikfout in de agenda")
        vm.onOpslaan()
        wachtOp { events.isNotEmpty() }
        assertEquals("Tikfout in de agenda", w.velden.titel)

        // The confirm step is opened before onBevestigWeghalen. The second event must be Deleted,
        // and the backend must then hold no wishes.
        vm.onOpenDeleteConfirm()
        vm.onBevestigWeghalen()
        wachtOp { events.size == 2 }
        assertEquals(WensenEditEvent.Deleted, events.last())
        assertEquals(emptyList<Any>(), backend.wensen.wensen)
    }
}
