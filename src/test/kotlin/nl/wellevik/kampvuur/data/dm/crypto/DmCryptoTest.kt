/*
 * Drives the DM crypto objects with two fresh key pairs, anna as member 7 and bram as member 42.
 * Sealing takes the sender's private key and id, the other side's raw public key and id, then the
 * author id and client ids. Decrypt must get the mirrored pair and the same context, or it throws.
 * The tests also check that the fingerprint is symmetric, that the recovery-code vault opens only
 * with its code, and that attachments are sealed in blocks whose count decrypt is told.
 */
package nl.wellevik.kampvuur.data.dm.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** End-to-end encryption of DMs: each side opens what the other sealed, and only in its own context. */
class DmCryptoTest {
    private val anna = DmCrypto.generateKeyPair()
    private val bram = DmCrypto.generateKeyPair()
    private val annaPub = DmCrypto.encodePublicKeyRaw(anna.public)
    private val bramPub = DmCrypto.encodePublicKeyRaw(bram.public)

    @Test
    fun aMessageAndItsReactionOpenOnTheOtherSideOnlyInTheirOwnContext() {
        val tekst = "tot vanavond bij het vuur".toByteArray()
        // Member 7 seals for member 42; the fifth argument 7 is the author and "m1" the client id,
        // and decrypt must repeat both.
        val bericht = DmMessageCrypto.encrypt(anna.private, 7, bramPub, 42, 7, "m1", tekst)

        assertArrayEquals(tekst, DmMessageCrypto.decrypt(bram.private, 42, annaPub, 7, 7, "m1", bericht.ciphertext, bericht.nonce))
        // Another client id or sender than the one it was sealed under is refused.
        assertThrows(Exception::class.java) {
            DmMessageCrypto.decrypt(bram.private, 42, annaPub, 7, 7, "m2", bericht.ciphertext, bericht.nonce)
        }
        assertThrows(Exception::class.java) {
            DmMessageCrypto.decrypt(bram.private, 42, annaPub, 7, 42, "m1", bericht.ciphertext, bericht.nonce)
        }

        val emoji = "🔥".toByteArray()
        // The reaction's context adds its own id "r1" to the message id "m1", with 42 as its
        // author.
        val reactie = DmReactionCrypto.encrypt(bram.private, 42, annaPub, 7, 42, "m1", "r1", emoji)
        assertArrayEquals(emoji, DmReactionCrypto.decrypt(anna.private, 7, bramPub, 42, 42, "m1", "r1", reactie.ciphertext, reactie.nonce))
        // A reaction is bound to its message and cannot pass for a message itself.
        assertThrows(Exception::class.java) {
            DmReactionCrypto.decrypt(anna.private, 7, bramPub, 42, 42, "m2", "r1", reactie.ciphertext, reactie.nonce)
        }
        assertThrows(Exception::class.java) {
            DmMessageCrypto.decrypt(anna.private, 7, bramPub, 42, 42, "m1", reactie.ciphertext, reactie.nonce)
        }
    }

    @Test
    fun bothSidesSeeTheSameFingerprintUntilAKeyChanges() {
        // Swapping the two id and key pairs gives the same string, so each side computes the same
        // value; the regex expects six groups of five digits.
        val vanAnna = DmFingerprintCrypto.fingerprint(7, annaPub, 42, bramPub)
        assertEquals(vanAnna, DmFingerprintCrypto.fingerprint(42, bramPub, 7, annaPub))
        assertTrue(Regex("""\d{5}( \d{5}){5}""").matches(vanAnna))
        val nieuweSleutel = DmCrypto.encodePublicKeyRaw(DmCrypto.generateKeyPair().public)
        // Replacing only the other side's key changes the fingerprint.
        assertNotEquals(vanAnna, DmFingerprintCrypto.fingerprint(7, annaPub, 42, nieuweSleutel))
    }

    @Test
    fun theVaultOpensOnlyWithItsRecoveryCode() {
        val code = RecoveryCode.generate()
        val bundel = """[{"publiek":"a","privaat":"b"}]""".toByteArray()
        // The vault comes back as a data class, as copy shows, holding the iteration count, so
        // openVault needs only the code and the vault.
        val kluis = DmVaultCrypto.sealVault(code, DmVaultCrypto.randomSalt(), 600_000, bundel)

        assertArrayEquals(bundel, DmVaultCrypto.openVault(code, kluis))
        assertThrows(Exception::class.java) { DmVaultCrypto.openVault(RecoveryCode.generate(), kluis) }
        // A vault claiming fewer iterations is not opened either.
        assertThrows(IllegalArgumentException::class.java) { DmVaultCrypto.openVault(code, kluis.copy(iterations = 1_000)) }
    }

    @Test
    fun anAttachmentDecryptsBlockByBlockAndMissingOrSwappedBlocksAreRefused() {
        val bestand = ByteArray(40) { it.toByte() }
        // 40 bytes in 16-byte chunks are 16 + 16 + 8, hence three blocks; each sealed block is its
        // plaintext plus 16 bytes, which the slice offsets below assume.
        val sealed = DmAttachmentCrypto.encrypt(bestand, chunkSizeBytes = 16)
        assertEquals(3, sealed.blockCount)
        // Decrypt gets the block count and the chunk size used when sealing.
        assertArrayEquals(bestand, DmAttachmentCrypto.decrypt(sealed.ciphertext, sealed.fileKey, sealed.noncePrefix, 3, 16))

        // Cut after the second block: every tag still checks, only the count gives it away.
        val afgekapt = sealed.ciphertext.copyOfRange(0, 2 * (16 + 16))
        assertThrows(IllegalStateException::class.java) {
            DmAttachmentCrypto.decrypt(afgekapt, sealed.fileKey, sealed.noncePrefix, 3, 16)
        }
        val blok0 = sealed.ciphertext.copyOfRange(0, 32)
        val blok1 = sealed.ciphertext.copyOfRange(32, 64)
        // Both swapped blocks are intact, so this fails only because each block is bound to its
        // position.
        val verwisseld = blok1 + blok0 + sealed.ciphertext.copyOfRange(64, sealed.ciphertext.size)
        assertThrows(Exception::class.java) {
            DmAttachmentCrypto.decrypt(verwisseld, sealed.fileKey, sealed.noncePrefix, 3, 16)
        }

        // An empty file still seals to one block, so the count is never zero; decrypt is called
        // without a chunk size and so uses its default.
        val leeg = DmAttachmentCrypto.encrypt(ByteArray(0))
        assertEquals(1, leeg.blockCount)
        assertArrayEquals(ByteArray(0), DmAttachmentCrypto.decrypt(leeg.ciphertext, leeg.fileKey, leeg.noncePrefix, 1))
    }
}
