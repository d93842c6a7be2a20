package nl.wellevik.kampvuur.data.dm.crypto

/**
 * Apparaat-koppelen: crypto-helpers om de gespreksleutels van apparaat naar apparaat over te dragen.
 * HKDF voor twee doelen uit het gedeelde geheim + AES-GCM voor de gespreksleutel-verpakking.
 */
object DmPairingCrypto {

    /** HKDF-info voor de packet-encryptiesleutel. */
    private const val PACKET_KEY_INFO = "kampvuur-dm-koppelen-sleutel-v1"

    /** HKDF-info voor de bevestigingscode die beide kanten vergelijken. */
    private const val CONFIRM_INFO = "kampvuur-dm-koppelen-bevestiging-v1"

    /** AES-256-GCM packet-sleutellengte. */
    private const val PACKET_KEY_BYTES = 32

    /** Aantal cijfers van de bevestigingscode. */
    const val CONFIRMATION_CODE_DIGITS = 6

    /** Leidt de 32-byte packetsleutel af uit het gedeelde geheim. */
    fun packetKey(sharedSecret: ByteArray): ByteArray =
        DmCrypto.hkdfSha256(sharedSecret, byteArrayOf(), PACKET_KEY_INFO.toByteArray(Charsets.UTF_8), PACKET_KEY_BYTES)

    /**
     * De bevestigingscode uit het gedeelde geheim: mod 10^[CONFIRMATION_CODE_DIGITS] (0..999999),
     * zero-padded. Beide apparaten berekenen 'm uit hetzelfde geheim en tonen 'm; de gebruiker bevestigt
     * alleen als ze overeenkomen (MitM-detectie).
     */
    fun confirmationCode(sharedSecret: ByteArray): String {
        // Only four bytes are derived, enough for a 32-bit value covering all six digits.
        val bytes = DmCrypto.hkdfSha256(sharedSecret, byteArrayOf(), CONFIRM_INFO.toByteArray(Charsets.UTF_8), 4)
        val u32 = ((bytes[0].toLong() and 0xFF) shl 24) or ((bytes[1].toLong() and 0xFF) shl 16) or
            ((bytes[2].toLong() and 0xFF) shl 8) or (bytes[3].toLong() and 0xFF)
        // Reduction mod 1000000 gives 0..999999; padding makes e.g. 4821 show as "004821".
        return (u32 % 1_000_000L).toString().padStart(CONFIRMATION_CODE_DIGITS, '0')
    }

    /** Verpakt de gespreksleutels versleuteld met de packetsleutel (lege AAD). */
    fun sealKeyBundle(packetKey: ByteArray, bundlePlaintext: ByteArray): SealedPairingSecret {
        // A new random nonce per bundle avoids reusing a nonce under one packet key.
        val nonce = DmCrypto.randomNonce()
        // An empty AAD means only the packet key authenticates the bundle; nothing about sender or
        // context is bound.
        val ciphertext = DmCrypto.aesGcmEncrypt(packetKey, nonce, bundlePlaintext, byteArrayOf())
        return SealedPairingSecret(ciphertext, nonce)
    }

    /** Opent een versleuteld pakket (lege AAD). Faalt bij een verkeerde sleutel. */
    fun openKeyBundle(packetKey: ByteArray, nonce: ByteArray, ciphertext: ByteArray): ByteArray =
        DmCrypto.aesGcmDecrypt(packetKey, nonce, ciphertext, byteArrayOf())

    /** Het verzegelde pakket: AES-ciphertext + nonce. */
    data class SealedPairingSecret(val ciphertext: ByteArray, val nonce: ByteArray)
}
