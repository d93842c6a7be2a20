/*
 * Builds LocationViewModel the way the app wires it, with onStatus and onSharingEnabled routed to
 * the container's location sharing controller, and drives it against the backend's kaart store.
 * Tests seed shares, places or photos on the backend, act through the ViewModel's handlers, and
 * poll uiState or the backend with wachtOp. Place deletion is confirmed through the events flow,
 * which is collected before the first action.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.backend.deelt
import nl.wellevik.kampvuur.backend.kaart
import nl.wellevik.kampvuur.data.kaart.KaartBestemming
import nl.wellevik.kampvuur.data.kaart.KaartLaag
import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map through the shared LocationViewModel as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LocationViewModelTest : StandInApp() {
    private val anna = lid("Anna")
    private val bram = lid("Bram", inloggen = false)

    private fun kaartVm() = vm {
        val c = container
        LocationViewModel(
            c.locationRepository, c.membersRepository, c.placeLabelResolver, anna.id,
            onStatus = c.locationSharingController::apply,
            onSharingEnabled = c.locationSharingController::onSharingEnabled,
            kaartRepository = c.kaartRepository, filterOpslag = c.kaartFilterOpslag,
        )
    }

    @Test
    fun membersWhoShareAreOnTheMapAndTappingOneAsksTheirPhoneForAFreshPosition() {
        backend.deelt(bram, 52.37, 4.89)
        backend.deelt(anna, 52.09, 5.12)
        val vm = kaartVm()
        // Waiting on both fields makes sure the members list and the group size come from a
        // completed load before they are asserted.
        wachtOp { vm.uiState.value.members.isNotEmpty() && vm.uiState.value.groupSize == 2 }

        // Your own position is not among the others.
        assertEquals(listOf("Bram"), vm.uiState.value.members.map { it.name })
        vm.onMemberSelected(bram.id)
        // Selecting a member must send exactly one fresh-position request to the backend, for that
        // member only, recorded in verversVerzoeken.
        wachtOp { backend.kaart.verversVerzoeken == listOf(bram.id) }
        assertEquals("Bram", vm.uiState.value.selectedMember?.name)
    }

    @Test
    fun sharingIsSwitchedOnAndThisDeviceTakesOverFromAnother() {
        val vm = kaartVm()
        wachtOp { !vm.uiState.value.isLoading }
        vm.onSetMode(LocationMode.ALWAYS)
        wachtOp { vm.uiState.value.myStatus.enabled }

        // Recording a different device on the backend's share and reloading makes the state report
        // OtherDevice. Claiming the device then sets isThisDevice and clears the problem.
        backend.kaart.delingen.getValue(anna.id).apparaat = "telefoon-van-gisteren"
        vm.onRetryLoad()
        wachtOp { vm.uiState.value.sharingProblem is SharingProblem.OtherDevice }
        vm.onClaimDevice()
        wachtOp { vm.uiState.value.myStatus.isThisDevice }
        assertNull(vm.uiState.value.sharingProblem)
    }

    @Test
    fun aPlaceIsPinnedRenamedAndDeleted() {
        val vm = kaartVm()
        val events = verzamel(vm.events)
        // Pinning starts a concept at the given coordinates. The name with surrounding spaces is
        // saved trimmed, and the concept is cleared once the place is stored.
        vm.onStartPinnen(52.0, 5.0)
        vm.onConceptNaam("  Het veld  ")
        vm.onConceptOpslaan()
        wachtOp { vm.uiState.value.plekken.isNotEmpty() && vm.uiState.value.concept == null }
        val plek = vm.uiState.value.plekken.single()
        assertEquals("Het veld", plek.naam)

        // Renaming goes through the same concept flow via onStartWijzigen. It keeps the original
        // latitude, checked on the backend with zero tolerance.
        vm.onStartWijzigen(plek)
        vm.onConceptNaam("Het grote veld")
        vm.onConceptOpslaan()
        wachtOp { backend.kaart.plekken.single().naam == "Het grote veld" }
        assertEquals(52.0, backend.kaart.plekken.single().latitude, 0.0)

        vm.onPlekVerwijderen(plek.id)
        wachtOp { events.isNotEmpty() }
        // Deletion emits a single Melding event and removes the place from the state.
        assertEquals(listOf(LocationEvent.Melding("Plek verwijderd.")), events)
        assertTrue(vm.uiState.value.plekken.isEmpty())
    }

    @Test
    fun aPhotoOnTheMapLeadsToItsAlbumAndLeavesWithItsLayer() {
        backend.kaart.fotos += KaartFotoDto(
            "album", 7, 52.1, 5.1, "media/7", "media/7/klein", createdAt = "2026-07-01T12:00:00Z", albumId = 3,
        )
        val vm = kaartVm()
        wachtOp { vm.uiState.value.fotos.isNotEmpty() }
        val foto = vm.uiState.value.fotos.single()
        // The chosen photo carries albumId 3, so KaartLagen.bestemming leads to that album.
        vm.onFotoGekozen(foto.sleutel)
        assertEquals(KaartBestemming.Album(3), vm.uiState.value.gekozenFoto?.let(KaartLagen::bestemming))

        // Toggling the FOTOS layer off hides every photo and also clears the chosen one, so no
        // selection remains on a hidden photo.
        vm.onFilterWissel(KaartLaag.FOTOS)
        assertTrue(vm.uiState.value.zichtbareFotos.isEmpty())
        assertNull(vm.uiState.value.gekozenFoto)
    }
}
