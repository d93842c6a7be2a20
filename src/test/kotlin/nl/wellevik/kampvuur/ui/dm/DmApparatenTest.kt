package nl.wellevik.kampvuur.ui.dm

import android.os.Looper
import java.time.Duration
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.prive
import nl.wellevik.kampvuur.backend.priveExtra
import nl.wellevik.kampvuur.data.dm.crypto.RecoveryCode
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** [naam] logs in and sets up private messages without a vault, as DmSleutelsDestination does. */
fun StandInApp.metDm(naam: String): Lid = lid(naam).also { l ->
    val vm = DmSetupViewModel(container.dmRepository, l.id)
    // Wait for the choice step first; choosing earlier has no effect on the flow.
    wachtOp { vm.uiState.value.step == DmSetupStep.KIEZEN }
    // Skipping the recovery code still publishes a key, just without a vault.
    vm.onGeenHerstelcodeWillen()
    wachtOp { vm.uiState.value.step == DmSetupStep.KLAAR }
}

/**
 * A DM identity on a new device, by recovery code, by starting over, or by pairing with
 * the old device's QR scan. Both phones of a pairing run in this one app, on the same member's key
 * slot; what the camera reads is handed to the scan ViewModel as DmPairingScanScreen does.
 */
@RunWith(RobolectricTestRunner::class)
class DmApparatenTest : StandInApp() {
    /**
     * A fresh view model for the member, at whatever step the server state puts it.
     */
    private fun setup(lid: Lid) = DmSetupViewModel(container.dmRepository, lid.id)

    /** One second on the main looper's clock: the new device asks the server once a second. */
    private fun seconde() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun theRecoveryCodeOpensTheVaultOnANewDeviceAndAnotherCodeDoesNot() {
        val anna = lid("Anna")
        val eerst = setup(anna).apply { wachtOp { uiState.value.step == DmSetupStep.KIEZEN } }
        eerst.onStartAanmaken()
        val code = eerst.uiState.value.recoveryCodeDisplay!!
        eerst.onGaNaarBevestigen()
        // The confirmation is the last five letters or digits of the shown code, with display
        // spaces and separators dropped.
        eerst.onBevestigingsinvoerChange(code.filter { it.isLetterOrDigit() }.takeLast(5))
        eerst.confirmAndPublish()
        // Publishing the key and vault can take longer, hence the 30-second wait.
        wachtOp(30_000) { eerst.uiState.value.step == DmSetupStep.KLAAR }
        val sleutels = container.dmKeyStore.voorLid(anna.id)
        val origineel = sleutels.ownKeyHistory()
        sleutels.clearAll() // a new device: the server has the key, this device has nothing

        // With the local keys gone but a key on the server, setup starts at the restore step.
        val vm = setup(anna)
        wachtOp { vm.uiState.value.step == DmSetupStep.HERSTELLEN }
        // Five letters do not form a recovery code, so this fails on format.
        vm.onHerstelcodeInvoerChange("ABCDE")
        vm.onHerstellenBevestigen()
        // The format error is set straight away, without waiting.
        assertTrue(vm.uiState.value.fout!!.startsWith("Dat is geen geldige herstelcode"))
        // A freshly generated code is well formed but opens a different vault.
        vm.onHerstelcodeInvoerChange(RecoveryCode.formatForDisplay(RecoveryCode.generate()))
        vm.onHerstellenBevestigen()
        // The vault check is asynchronous; wait for it to finish before reading the error.
        wachtOp(30_000) { !vm.uiState.value.bezig }
        assertTrue(vm.uiState.value.fout!!.startsWith("Deze code opent de kluis niet"))
        // A failed restore writes no keys.
        assertTrue(sleutels.ownKeyHistory().isEmpty())

        // Typed in lower case with the display's spaces, as a person would.
        vm.onHerstelcodeInvoerChange(code.lowercase())
        vm.onHerstellenBevestigen()
        wachtOp(30_000) { vm.uiState.value.step == DmSetupStep.KLAAR }
        // Restoring brings back the whole key history, not just the current key.
        assertEquals(origineel, sleutels.ownKeyHistory())
    }

    @Test
    fun startingOverWithoutCodeOrDevicePublishesANewKeyVersion() {
        val anna = metDm("Anna")
        container.dmKeyStore.voorLid(anna.id).clearAll()
        val vm = setup(anna)
        wachtOp { vm.uiState.value.step == DmSetupStep.HERSTELLEN }
        // Starting over publishes a new key instead of restoring the old one.
        vm.onAllesKwijtOpnieuwBeginnen()
        wachtOp { vm.uiState.value.step == DmSetupStep.KLAAR }
        // The old version stays on the server; the new key is added as version 2.
        assertEquals(listOf(1, 2), backend.prive.sleutels[anna.id]!!.map { it.versie })
        assertEquals(2, container.dmKeyStore.voorLid(anna.id).currentVersion())
    }

    @Test
    fun theScanningDeviceSendsItsKeysSealedAndTheNewOneTakesThemOnceTheCodesMatch() {
        val anna = metDm("Anna")
        val sleutels = container.dmKeyStore.voorLid(anna.id)
        val origineel = sleutels.ownKeyHistory()

        val nieuw = DmPairingNewDeviceViewModel(container.dmRepository)
        // The new device first shows a QR payload.
        wachtOp { nieuw.uiState.value.step == DmPairingNewDeviceStep.WACHTEN }
        val oud = DmPairingScanViewModel(container.dmRepository)
        // The old device scans that payload, as the camera would.
        oud.onQrGescand(nieuw.uiState.value.qrPayload!!)
        // The old device now shows its confirmation code.
        wachtOp { oud.uiState.value.step == DmPairingScanStep.GETOOND }
        sleutels.clearAll() // the phone that showed the QR has no keys of its own yet

        // Advance the clock so the new device's once-a-second poll can fetch the sealed keys.
        seconde()
        wachtOp { nieuw.uiState.value.step == DmPairingNewDeviceStep.BEVESTIGEN }
        // Both phones must show the same code before the user confirms.
        assertEquals(oud.uiState.value.bevestigingscode, nieuw.uiState.value.bevestigingscode)
        nieuw.onCodeBevestigd()
        // Confirming takes effect at once, with no wait needed.
        assertEquals(DmPairingNewDeviceStep.KLAAR, nieuw.uiState.value.step)
        // The keys restored here can only have come through the pairing, since the slot was
        // cleared.
        assertEquals(origineel, sleutels.ownKeyHistory())
    }

    @Test
    fun aForeignQrSendsNothingAndCodesThatDifferEndThePairingForBothPhones() {
        metDm("Anna")
        val oud = DmPairingScanViewModel(container.dmRepository)
        // A QR that is not a pairing payload.
        oud.onQrGescand("kampvuur-wifi:WPA;geheim")
        assertEquals("Dit is geen geldige koppel-QR", oud.uiState.value.fout)
        // A rejected QR sends no pairing request to the server.
        assertTrue(backend.verzoeken.none { "koppelingen" in it })

        val nieuw = DmPairingNewDeviceViewModel(container.dmRepository)
        wachtOp { nieuw.uiState.value.step == DmPairingNewDeviceStep.WACHTEN }
        val qr = nieuw.uiState.value.qrPayload!!
        // Reset the scanner before the next scan.
        oud.onOpnieuwScannen()
        oud.onQrGescand(qr)
        wachtOp { oud.uiState.value.step == DmPairingScanStep.GETOOND }
        seconde()
        wachtOp { nieuw.uiState.value.step == DmPairingNewDeviceStep.BEVESTIGEN }
        // Different codes end the pairing from the new phone's side.
        nieuw.onCodeWijktAf()
        assertEquals("De codes kwamen niet overeen — de koppeling is afgebroken", nieuw.uiState.value.fout)
        // The server drops the pairing as well.
        wachtOp { backend.priveExtra.koppelingen.isEmpty() }

        // The old phone can no longer answer the pairing that was broken off.
        oud.onOpnieuwScannen()
        oud.onQrGescand(qr)
        wachtOp { oud.uiState.value.step == DmPairingScanStep.FOUT }
        // A pairing that is gone never produces a confirmation code.
        assertEquals(null, oud.uiState.value.bevestigingscode)
    }
}
