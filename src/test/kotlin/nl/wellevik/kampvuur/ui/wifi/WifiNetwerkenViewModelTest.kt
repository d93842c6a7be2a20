/*
 * Exercises WifiNetwerkenViewModel with the container's wifi API and a member id. A form is opened
 * with onNieuw or onBewerk, changed and saved, and the list in uiState is checked against the
 * backend's wifi list. It covers trimming, nopass dropping the password, own networks listed
 * before others', and form errors shown instead of a saved network.
 */
package nl.wellevik.kampvuur.ui.wifi

import nl.wellevik.kampvuur.backend.systeem
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Wifi networks in the settings, on the ViewModel as SettingsDestination builds it. */
@RunWith(RobolectricTestRunner::class)
class WifiNetwerkenViewModelTest : StandInApp() {
    private fun vmVan(lidId: Int) = WifiNetwerkenViewModel(container.wifiApi, lidId)

    /**
     * Saves the form, then waits until the form is gone or no longer saving. A closed form and a
     * form left with an error both end the wait.
     */
    private fun WifiNetwerkenViewModel.bewaar(formulier: WifiFormulier) {
        onFormulierChanged(formulier)
        onOpslaan()
        wachtOp { uiState.value.formulier?.isOpslaan != true }
    }

    @Test
    fun ownNetworksAreAddedEditedAndDeletedAndListedFirst() {
        val bram = backend.voegLidToe("Bram", "bram", "x")
        // Bram's network is put straight into the backend with id 99. It is listed too, but after
        // Anna's own.
        backend.systeem.wifi += WifiNetworkDto(99, bram.id, "Bij Bram", "BramNet", "lang-wachtwoord")
        val anna = lid("Anna")
        val vm = vmVan(anna.id)
        wachtOp { !vm.uiState.value.isLoading }

        vm.onNieuw()
        vm.bewaar(WifiFormulier(label = "  Zolder ", ssid = "KampNet", wachtwoord = "geheim", security = "nopass"))
        wachtOp { vm.uiState.value.netwerken.size == 2 }
        val eigen = vm.uiState.value.netwerken.first()
        // The label comes back trimmed to Zolder. With security nopass, the password geheim comes
        // back as null.
        assertEquals(listOf("Zolder", "KampNet", null), listOf(eigen.label, eigen.ssid, eigen.password))
        assertEquals("Bij Bram", vm.uiState.value.netwerken[1].label)

        vm.onBewerk(eigen)
        vm.bewaar(vm.uiState.value.formulier!!.copy(label = "Tent", security = "WPA", wachtwoord = "vuur1234"))
        wachtOp { vm.uiState.value.netwerken.first().label == "Tent" }
        assertEquals("vuur1234", backend.systeem.wifi.single { it.memberId == anna.id }.password)

        vm.onVerwijder(vm.uiState.value.netwerken.first())
        wachtOp { vm.uiState.value.netwerken.size == 1 }
        assertEquals(listOf(99), backend.systeem.wifi.map { it.id })
    }

    @Test
    fun aBlankNameIsNotSentAndAnOwnDuplicateIsRefusedInTheForm() {
        val anna = lid("Anna")
        val vm = vmVan(anna.id)
        vm.onNieuw()
        vm.bewaar(WifiFormulier(label = " ", ssid = "KampNet"))
        // A blank label fails in the form itself: the error text is shown and no POST to the
        // networks route is recorded.
        assertEquals("Geef het netwerk een naam, bijvoorbeeld \"Bij Pim thuis\".", vm.uiState.value.formulier?.fout)
        assertFalse("POST /api/wifi/networks" in backend.verzoeken)

        vm.bewaar(WifiFormulier(label = "Zolder", ssid = "KampNet"))
        wachtOp { vm.uiState.value.netwerken.size == 1 }
        vm.onNieuw()
        // A second entry with ssid KampNet from the same member must end in this form error, and
        // the backend keeps a single network.
        vm.bewaar(WifiFormulier(label = "Nog eens", ssid = "KampNet"))
        wachtOp { vm.uiState.value.formulier?.fout != null }
        assertEquals("Je hebt dit netwerk al toegevoegd.", vm.uiState.value.formulier?.fout)
        assertEquals(1, backend.systeem.wifi.size)
    }
}
