/*
 * Supplies the P-256 key handling, ECDH agreement, HKDF-SHA256 derivation and AES-GCM encryption
 * used for direct messages. Keys travel as raw bytes: a 65-byte uncompressed point and a 32-byte
 * scalar. Both are rebuilt against one lazily fetched set of curve parameters and one shared key
 * factory. A conversation key comes from running ecdh with one's own private key and the other's
 * public key, then passing the secret through hkdfSha256 with info built from the sorted member
 * ids. Message and reaction AAD sort the member pair too, so both participants build identical
 * bytes for aesGcmEncrypt and aesGcmDecrypt.
 */
package nl.wellevik.kampvuur.data.dm.crypto

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.AlgorithmParameters
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPrivateKeySpec
import java.security.spec.ECPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Versleutelingsprimitieven voor DM's:
 *
 * - P-256 (secp256r1) ECDH
 * - HKDF-SHA256 (RFC 5869)
 * - AES-GCM 256 — 96-bit nonce
 *
 * Sleutel-codering:
 * publiek = 65 bytes ongecomprimeerd punt; privé = 32-byte scalar met vaste lengte.
 */
object DmCrypto {

    /** Parameters van de genoemde P-256-curve, lazy opgehaald. */
    private val ecParameterSpec: ECParameterSpec by lazy {
        AlgorithmParameters.getInstance("EC").apply {
            init(ECGenParameterSpec("secp256r1"))
        }.getParameterSpec(ECParameterSpec::class.java)
    }
    private val keyFactory: KeyFactory by lazy { KeyFactory.getInstance("EC") }
    /**
     * Created once when the object initialises and shared by randomBytes and randomNonce.
     */
    private val secureRandom = SecureRandom()

    fun generateKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC").apply {
            // A new generator is built on each call, so every key pair is independent of earlier
            // ones.
            initialize(ECGenParameterSpec("secp256r1"))
        }.generateKeyPair()

    // --- Sleutel-codering ---

    fun encodePublicKeyRaw(publicKey: PublicKey): ByteArray {
        val w = (publicKey as ECPublicKey).w
        // The result is 1 + 32 + 32 = 65 bytes. toFixedLengthUnsignedBytes pads short coordinates
        // and drops a sign byte, so every coordinate fills exactly 32 bytes.
        return byteArrayOf(0x04) +
            w.affineX.toFixedLengthUnsignedBytes(FIELD_BYTES) +
            w.affineY.toFixedLengthUnsignedBytes(FIELD_BYTES)
    }

    fun decodePublicKeyRaw(raw: ByteArray): PublicKey {
        require(raw.size == PUBLIC_KEY_BYTES) { "Publieke sleutel moet $PUBLIC_KEY_BYTES bytes zijn, kreeg ${raw.size}" }
        require(raw[0] == 0x04.toByte()) { "Publieke sleutel moet met 0x04 beginnen (ongecomprimeerd punt)" }
        // BigInteger(1, ...) reads each 32-byte half as a positive big-endian number: bytes 1 to
        // 32 hold x and bytes 33 to 64 hold y.
        val point = ECPoint(
            BigInteger(1, raw.copyOfRange(1, 1 + FIELD_BYTES)),
            BigInteger(1, raw.copyOfRange(1 + FIELD_BYTES, PUBLIC_KEY_BYTES)),
        )
        return keyFactory.generatePublic(ECPublicKeySpec(point, ecParameterSpec))
    }

    fun encodePrivateKeyRaw(privateKey: PrivateKey): ByteArray =
        (privateKey as ECPrivateKey).s.toFixedLengthUnsignedBytes(FIELD_BYTES)

    fun decodePrivateKeyRaw(raw: ByteArray): PrivateKey {
        require(raw.size == PRIVATE_KEY_BYTES) { "Privésleutel-scalar moet $PRIVATE_KEY_BYTES bytes zijn, kreeg ${raw.size}" }
        // The scalar is read as unsigned, so a leading byte of 0x80 or more still gives a positive
        // value.
        return keyFactory.generatePrivate(ECPrivateKeySpec(BigInteger(1, raw), ecParameterSpec))
    }

    /** Is [raw] te decoderen als publieke P-256-sleutel? */
    fun isValidPublicKeyRaw(raw: ByteArray): Boolean =
        try {
            // Any exception counts as invalid, whether a failed require (wrong length or prefix)
            // or a rejection from the key factory.
            decodePublicKeyRaw(raw)
            true
        } catch (_: Exception) {
            false
        }

    // --- ECDH + HKDF ---

    fun ecdh(myPrivateKey: PrivateKey, theirPublicKey: PublicKey): ByteArray =
        KeyAgreement.getInstance("ECDH").run {
            init(myPrivateKey)
            // true marks this as the last phase, since a two-party agreement needs only one
            // doPhase.
            doPhase(theirPublicKey, true)
            generateSecret()
        }

    /**
     * De sleutel van een conversatie: HKDF-SHA256 met info `"kampvuur-dm-v1|<kleinste>:<grootste>"`
     * (gesorteerde member-id's). De uitkomst is order-onafhankelijk — beide deelnemers
     * leiden dezelfde sleutel af.
     */
    fun deriveConversationKey(mySmallerOrLarger: Int, other: Int, sharedSecret: ByteArray): ByteArray =
        hkdfSha256(sharedSecret, ByteArray(0), conversationInfo(mySmallerOrLarger, other), AES_KEY_BYTES)

    fun conversationInfo(memberIdA: Int, memberIdB: Int): ByteArray {
        // conversationInfo(7, 3) and conversationInfo(3, 7) both give the bytes of
        // "kampvuur-dm-v1|3:7".
        val (low, high) = orderedPair(memberIdA, memberIdB)
        return "$CONVERSATION_INFO_PREFIX$low:$high".toByteArray(Charsets.UTF_8)
    }

    /** member-ids oplopend gesorteerd. */
    fun orderedPair(a: Int, b: Int): Pair<Int, Int> =
        if (a <= b) a to b else b to a

    // --- HKDF-SHA256 (RFC 5869) ---

    fun hkdfSha256(ikm: ByteArray, salt: ByteArray, info: ByteArray, length: Int): ByteArray =
        hkdfExpand(hmacSha256(if (salt.isEmpty()) ByteArray(HASH_BYTES) else salt, ikm), info, length, HASH_BYTES)

    private fun hkdfExpand(prk: ByteArray, info: ByteArray, length: Int, hashLen: Int): ByteArray {
        // This is ceiling division: length 32 with hashLen 32 gives 1 round, and length 33 gives 2
        // rounds.
        val iterations = (length + hashLen - 1) / hashLen
        // The counter is a single byte, so at most 255 × 32 = 8160 bytes can be produced.
        require(iterations <= 255) { "HKDF-expand: gevraagde lengte te groot" }
        val okm = ByteArray(iterations * hashLen)
        // The first round hashes an empty previous block. Each later round chains the previous
        // output.
        var block = ByteArray(0)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(prk, "HmacSHA256")) }
        for (i in 1..iterations) {
            mac.reset()
            mac.update(block)
            mac.update(info)
            // The round counter runs from 1 to iterations and is appended as one byte after the
            // info.
            mac.update(i.toByte())
            block = mac.doFinal()
            block.copyInto(okm, (i - 1) * hashLen)
        }
        // Surplus bytes of the last round are cut off. A 33-byte request fills 64 bytes and
        // returns the first 33.
        return okm.copyOf(length)
    }

    private fun hmacSha256(key: ByteArray, message: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(message)

    // --- AES-GCM 256 ---

    /** Uitvoer = ciphertext + 16-byte auth-tag (JCE-conventie). */
    fun aesGcmEncrypt(key: ByteArray, nonce: ByteArray, plaintext: ByteArray, aad: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").run {
            // A 128-bit tag makes the output exactly 16 bytes longer than the plaintext.
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, nonce))
            // The AAD has to be supplied before doFinal. It is authenticated but not encrypted.
            updateAAD(aad)
            doFinal(plaintext)
        }

    /** Alle mismatch-gevallen (manipulatie, verkeerde AAD) geven [AEADBadTagException]. */
    fun aesGcmDecrypt(key: ByteArray, nonce: ByteArray, ciphertextAndTag: ByteArray, aad: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(GCM_TAG_BITS, nonce))
            updateAAD(aad)
            // Decryption succeeds only when key, nonce and AAD all match the ones used to encrypt.
            doFinal(ciphertextAndTag)
        }

    // --- Berichten- en reactie-AAD ---

    fun buildMessageAad(memberIdA: Int, memberIdB: Int, senderId: Int, clientMessageId: String): ByteArray {
        val (low, high) = orderedPair(memberIdA, memberIdB)
        // For example, (9, 4, 9, "abc") gives "v1|4:9|9|abc". It does not depend on which member's
        // view built it.
        return "v1|$low:$high|$senderId|$clientMessageId".toByteArray(Charsets.UTF_8)
    }

    fun buildReactieAad(
        memberIdA: Int,
        memberIdB: Int,
        actorId: Int,
        clientMessageId: String,
        clientReactieId: String,
    ): ByteArray {
        val (low, high) = orderedPair(memberIdA, memberIdB)
        // The "r1" prefix and the extra reaction id keep reaction AAD distinct from message AAD.
        return "r1|$low:$high|$actorId|$clientMessageId|$clientReactieId".toByteArray(Charsets.UTF_8)
    }

    fun randomBytes(count: Int): ByteArray = ByteArray(count).also { secureRandom.nextBytes(it) }

    fun randomNonce(): ByteArray = randomBytes(AES_GCM_NONCE_BYTES)

    private const val FIELD_BYTES = 32 // P-256-veldgrootte
    private const val PUBLIC_KEY_BYTES = 65
    private const val PRIVATE_KEY_BYTES = 32
    private const val AES_KEY_BYTES = 32
    private const val HASH_BYTES = 32 // SHA-256
    /**
     * This is 96 bits, the same nonce length that the attachment code builds from a 4-byte prefix
     * and an 8-byte counter.
     */
    private const val AES_GCM_NONCE_BYTES = 12
    private const val GCM_TAG_BITS = 128
    private const val CONVERSATION_INFO_PREFIX = "kampvuur-dm-v1|"
}
