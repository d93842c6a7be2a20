/*
 * Tests what can be done in one encrypted private conversation between Anna and Bram. Both members
 * finish DM setup before every test. Both sides run in this one app, so gesprek logs in as the
 * member whose side is opened before it builds a DmConversationViewModel. The helpers wait for
 * loading to finish, and for a send to finish uploading. The cases cover an encrypted attachment
 * and a cut-short copy of it, editing and deleting, reactions, key fingerprints, and reading from
 * the encrypted cache while the server is out of reach.
 */
package nl.wellevik.kampvuur.ui.dm

import android.net.Uri
import java.io.ByteArrayInputStream
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import nl.wellevik.kampvuur.backend.Lid
import nl.wellevik.kampvuur.backend.PriveBijlage
import nl.wellevik.kampvuur.backend.prive
import nl.wellevik.kampvuur.backend.priveExtra
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.dm.displayEditedTimestamp
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.ui.StandInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What can be done inside one private conversation, as PriveGesprekLaag builds it. */
@RunWith(RobolectricTestRunner::class)
class DmGesprekActiesTest : StandInApp() {
    private lateinit var anna: Lid
    private lateinit var bram: Lid

    /**
     * Runs before every test so that both partners have keys before any conversation opens.
     */
    @Before
    fun beidenIngesteld() {
        bram = metDm("Bram")
        anna = metDm("Anna")
    }

    /** [ik] opens the conversation with [ander]; logs in first unless told not to. */
    private fun gesprek(ik: Lid, ander: Lid, inloggen: Boolean = true): DmConversationViewModel {
        // Every member shares the same container, so the session must belong to [ik] before the
        // view model loads. Otherwise it would act under whichever member logged in last.
        if (inloggen) runBlocking { container.sessionRepository.loginWithPassword(ik.gebruikersnaam!!, ik.wachtwoord) }
        return DmConversationViewModel(
            container.dmRepository, container.membersRepository, container.inAppNotificationsRepository,
            container.dmReactionEvents, container.pushNotificationCanceller, ik.id, ander.id, container.appVoorgrond.actief,
        )
    }

    private fun DmConversationViewModel.geladen() = apply { wachtOp { !uiState.value.isLoading } }

    /**
     * The cast fails the test if the single message is not Readable, for example once it has been
     * deleted.
     */
    private fun DmConversationViewModel.enige() = uiState.value.messages.single() as DmDecryptedMessage.Readable

    private fun DmConversationViewModel.stuur(tekst: String): DmDecryptedMessage.Readable {
        geladen()
        onComposerTextChange(tekst)
        onSend()
        // A send counts as finished only when nothing is pending and no attachment upload is
        // running. Waiting for the message alone would be too early.
        wachtOp { uiState.value.messages.isNotEmpty() && uiState.value.pending.isEmpty() && !uiState.value.uploadingAttachment }
        return uiState.value.messages.last() as DmDecryptedMessage.Readable
    }

    @Test
    fun anAttachmentLeavesEncryptedAndOpensForThePartnerUnlessItWasCutShort() {
        // 3,000 bytes cycling through 0 to 250, which gives the plaintext a recognisable run of
        // 251 bytes.
        val inhoud = ByteArray(3_000) { (it % 251).toByte() }
        val uri = Uri.parse("content://kampvuur.test/kampvuur.bin")
        // Robolectric's shadow content resolver serves these bytes for the uri, as a file picker's
        // provider would.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(inhoud))
        val van = gesprek(anna, bram).geladen()
        van.onAttachmentPicked(uri, "kampvuur.bin")
        wachtOp { van.uiState.value.pendingAttachment != null }
        van.stuur("Kijk!")
        val opServer = backend.priveExtra.bijlagen.single().bytes
        // Both arrays are read as ISO-8859-1, one character per byte. The check is that the first
        // 251-byte run of the plaintext does not appear anywhere in what the server stored.
        assertFalse(String(opServer, Charsets.ISO_8859_1).contains(String(inhoud, 0, 251, Charsets.ISO_8859_1)))

        val aan = gesprek(bram, anna).geladen()
        // The file name is read from the decrypted payload that Bram sees.
        assertEquals("kampvuur.bin", aan.enige().payload.bijlage!!.naam)
        aan.onAttachmentTapped(aan.enige())
        wachtOp { aan.uiState.value.viewingAttachment is DmAttachmentViewState.Loaded }
        assertArrayEquals(inhoud, (aan.uiState.value.viewingAttachment as DmAttachmentViewState.Loaded).bytes)

        // Swaps the stored blob for a copy missing its last 10 bytes. Opening it must then fail
        // with a message rather than show partial content.
        backend.priveExtra.bijlagen[0] = PriveBijlage(anna.id, opServer.copyOf(opServer.size - 10))
        aan.onAttachmentTapped(aan.enige())
        wachtOp { aan.uiState.value.viewingAttachment is DmAttachmentViewState.Failed }
        assertEquals(
            DmAttachmentViewState.Failed("Kon de bijlage niet ontsleutelen — mogelijk afgekapt of aangepast"),
            aan.uiState.value.viewingAttachment,
        )
    }

    @Test
    fun anOwnMessageIsEditedForBothThenDeletedAndCannotBeEmptied() {
        val van = gesprek(anna, bram)
        val bericht = van.stuur("Om acht uur bij het vuur")
        assertTrue(van.canEditMessage(bericht))
        van.onStartEdit(bericht)
        // A text of one space counts as empty. The edit is refused with an error instead of being
        // saved.
        van.onComposerTextChange(" ")
        van.onConfirmEdit()
        assertEquals("Een bericht kan niet leeg worden — verwijder het in plaats daarvan", van.uiState.value.error)
        van.onComposerTextChange("Om negen uur bij het vuur")
        van.onConfirmEdit()
        wachtOp { van.uiState.value.editingMessage == null }

        val aan = gesprek(bram, anna).geladen()
        assertEquals("Om negen uur bij het vuur", aan.enige().payload.tekst)
        assertNotNull(aan.enige().displayEditedTimestamp())
        // Bram sees Anna's edit with its edited timestamp, but cannot edit her message himself.
        assertFalse(aan.canEditMessage(aan.enige()))

        val weer = gesprek(anna, bram).geladen()
        weer.onDeleteMessage(bericht.raw.id)
        wachtOp { weer.uiState.value.messages.single() is DmDecryptedMessage.Deleted }
        // After the delete, the server keeps the message record, but its ciphertext is emptied.
        assertEquals("", backend.prive.berichten.single().uit.ciphertext)
    }

    @Test
    fun aReactionReachesThePartnerAndASecondTapTakesItBack() {
        gesprek(anna, bram).stuur("Wie neemt de marshmallows mee?")
        val aan = gesprek(bram, anna).geladen()
        aan.onToggleReaction(aan.enige(), "🔥")
        wachtOp { aan.enige().reactions.isNotEmpty() }

        // A fresh view of the conversation as Anna shows the reaction with Bram as its member.
        assertEquals(listOf("🔥" to bram.id), gesprek(anna, bram).geladen().enige().reactions.map { it.emoji to it.memberId })

        // Reopened: the cached copy shows first, the server's (with the reaction) follows.
        val weer = gesprek(bram, anna).geladen()
        wachtOp { weer.enige().reactions.isNotEmpty() }
        // A second tap with the same emoji removes the reaction, both on this view and on the
        // server record.
        weer.onToggleReaction(weer.enige(), "🔥")
        wachtOp { weer.enige().reactions.isEmpty() }
        assertTrue(backend.prive.berichten.single().uit.reacties.isEmpty())
    }

    @Test
    fun bothSeeTheSameFingerprintAndAMemberWithoutAKeyHasNone() {
        val van = gesprek(anna, bram).geladen().apply { onShowFingerprint() }
        wachtOp { van.uiState.value.fingerprint is DmFingerprintState.Loaded }
        val aan = gesprek(bram, anna).geladen().apply { onShowFingerprint() }
        wachtOp { aan.uiState.value.fingerprint is DmFingerprintState.Loaded }
        // Both sides of the conversation compute an equal fingerprint state.
        assertEquals(van.uiState.value.fingerprint, aan.uiState.value.fingerprint)

        // Carla is added to the backend but never sets up DMs, so she has no key to fingerprint.
        val carla = backend.voegLidToe("Carla", "carla", "vuur-en-vlam")
        val zonder = gesprek(anna, carla).geladen().apply { onShowFingerprint() }
        wachtOp { zonder.uiState.value.fingerprint is DmFingerprintState.Failed }
        assertEquals(DmFingerprintState.Failed("Deze persoon heeft geen sleutel"), zonder.uiState.value.fingerprint)
    }

    @Test
    fun aConversationOpenedBeforeShowsFromTheEncryptedCacheWhenTheServerIsOutOfReach() {
        gesprek(anna, bram).stuur("Tot vanavond")
        gesprek(bram, anna).geladen()
        // Opens a socket on a free port and closes it again. The port is then very likely unused,
        // so every request to the server override fails.
        val poort = ServerSocket(0).use { it.localPort }
        ServerConfig.setOverride(app, "http://127.0.0.1:$poort/")

        // No login here, because the server cannot be reached.
        val offline = gesprek(bram, anna, inloggen = false)
        // Any message shown can only come from the encrypted local cache written when Bram opened
        // this conversation earlier.
        wachtOp { offline.uiState.value.messages.isNotEmpty() }
        assertEquals("Tot vanavond", offline.enige().payload.tekst)
    }
}
