/*
 * Tests DM setup and a first message on the test backend. instellen logs a member in by password
 * and waits for the setup view model to reach KIEZEN. One test shows that, with a recovery code,
 * neither the key nor the vault reaches the server until the confirmation matches. The other sets
 * up both members without a code, sends an encrypted message from Anna to Bram, and then swaps
 * Bram's key on the server to trigger the key-changed warning.
 */
package nl.wellevik.kampvuur.ui.dm

import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.prive
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Setting up encrypted private messages, then writing to someone, as PriveGesprekLaag builds it. */
@RunWith(RobolectricTestRunner::class)
class PriveberichtenTest : StandInApp() {
    private val c = app.container
    /**
     * Both members share the password that instellen logs in with.
     */
    private val anna = backend.voegLidToe("Anna", "anna", "vuur-en-vlam")
    private val bram = backend.voegLidToe("Bram", "bram", "vuur-en-vlam")

    private fun instellen(gebruikersnaam: String, id: Int): DmSetupViewModel {
        runBlocking { c.sessionRepository.loginWithPassword(gebruikersnaam, "vuur-en-vlam") }
        val vm = DmSetupViewModel(c.dmRepository, id)
        // Waits up to 20,000 ms for the setup view model to reach the step where the member
        // chooses.
        wachtOp(20_000) { vm.uiState.value.step == DmSetupStep.KIEZEN }
        return vm
    }

    @Test
    fun theRecoveryCodeMustBeConfirmedBeforeTheKeyAndVaultArePublished() {
        val vm = instellen("anna", anna.id)
        vm.onStartAanmaken()
        val code = vm.uiState.value.recoveryCodeDisplay!!
        // Ticks the box saying the code has been saved, before moving on to confirmation.
        vm.onCodeOpgeslagenAangevinkt(true)
        vm.onGaNaarBevestigen()

        // A wrong confirmation goes back to the code, which stays the same.
        vm.onBevestigingsinvoerChange("AAAAA")
        // The wrong confirmation leaves the server untouched, and the flow returns to showing the
        // same code.
        vm.confirmAndPublish()
        assertEquals(DmSetupStep.AANMAKEN_TONEN, vm.uiState.value.step)
        assertTrue(vm.uiState.value.bevestigingsfout)
        assertEquals(code, vm.uiState.value.recoveryCodeDisplay)
        assertTrue(backend.prive.sleutels.isEmpty())

        vm.onGaNaarBevestigen()
        // The confirmation is the last five letters or digits of the displayed code, with spaces
        // and other separators dropped.
        vm.onBevestigingsinvoerChange(code.filter { it.isLetterOrDigit() }.takeLast(5))
        vm.confirmAndPublish()
        // Publishing runs in the background, so the wait is for both no longer busy and Anna's key
        // present on the server.
        wachtOp(20_000) { !vm.uiState.value.bezig && backend.prive.sleutels[anna.id] != null }
        assertTrue(anna.id in backend.prive.kluizen)
        assertTrue(c.dmRepository.hasLocalIdentity())
    }

    @Test
    fun aPrivateMessageLeavesEncryptedAndReadsBackAsWritten() {
        // Declines a recovery code. Bram sets up first, so after Anna's setup Anna holds the
        // session when the conversation opens.
        instellen("bram", bram.id).onGeenHerstelcodeWillen()
        wachtOp(20_000) { backend.prive.sleutels[bram.id] != null }
        instellen("anna", anna.id).onGeenHerstelcodeWillen()
        wachtOp(20_000) { backend.prive.sleutels[anna.id] != null }

        val gesprek = DmConversationViewModel(
            dmRepository = c.dmRepository,
            membersRepository = c.membersRepository,
            inAppNotificationsRepository = c.inAppNotificationsRepository,
            dmReactionEvents = c.dmReactionEvents,
            pushNotificationCanceller = c.pushNotificationCanceller,
            myMemberId = anna.id,
            otherMemberId = bram.id,
            voorgrond = c.appVoorgrond.actief,
        )
        wachtOp(20_000) { !gesprek.uiState.value.isLoading }
        assertEquals("Bram", gesprek.uiState.value.otherMemberName)

        // Sending with an empty composer queues nothing, so pending stays empty.
        gesprek.onSend()
        assertTrue(gesprek.uiState.value.pending.isEmpty())
        gesprek.onComposerTextChange("Zin in een potje?")
        gesprek.onSend()
        wachtOp(20_000) { gesprek.uiState.value.pending.isEmpty() && gesprek.uiState.value.messages.isNotEmpty() }

        val opServer = backend.prive.berichten.single()
        // The server's ciphertext must not contain a word of the plaintext, while the view shows
        // the text as written.
        assertFalse(opServer.uit.ciphertext.contains("potje"))
        val gelezen = gesprek.uiState.value.messages.single() as DmDecryptedMessage.Readable
        assertEquals("Zin in een potje?", gelezen.payload.tekst)
        assertEquals("", gesprek.uiState.value.composerText)

        // Another key under the same version is a changed key too, and the conversation warns.
        assertFalse(gesprek.uiState.value.keyChanged)
        val sleutels = backend.prive.sleutels.getValue(bram.id)
        // Keeps the version of Bram's latest key but puts Anna's public key in it. load() then
        // re-reads the keys and must raise keyChanged.
        sleutels[sleutels.lastIndex] = sleutels.last().copy(publiekeSleutel = backend.prive.sleutels.getValue(anna.id).last().publiekeSleutel)
        gesprek.load()
        wachtOp(20_000) { gesprek.uiState.value.keyChanged }
    }
}
