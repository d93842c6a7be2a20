package nl.wellevik.kampvuur.data.dm.crypto

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Vault-versleuteling met een sleutel die via PBKDF2 uit de herstelcode wordt afgeleid.
 * De bundel wordt met AES-GCM versleuteld onder die sleutel.
 */
object DmVaultCrypto {

    /** SealedVault is de vault-wikkel: ciphertext + nonce + de KDF-parameters (salt, iteraties). */
    data class SealedVault(
        val ciphertext: ByteArray,
        val nonce: ByteArray,
        val salt: ByteArray,
        val iterations: Int,
    )

    fun deriveVaultKey(
        recoveryCode: String,
        salt: ByteArray,
        iterations: Int = 600000,
    ): ByteArray {
        /**
         * Rejects any count below 600000, so a vault stored with fewer iterations cannot be opened
         * through this path either.
         */
        require(iterations >= 600000) { "PBKDF2-iteraties moeten >= 600000 zijn (kreeg $iterations)" }
        /**
         * Produces a 256-bit (32-byte) key; the same code, salt and iteration count always yield
         * the same key.
         */
        val spec = PBEKeySpec(recoveryCode.toCharArray(), salt, iterations, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    fun randomSalt(): ByteArray = DmCrypto.randomBytes(16)

    fun sealVault(recoveryCode: String, salt: ByteArray, iterations: Int, bundlePlaintext: ByteArray): SealedVault {
        val key = deriveVaultKey(recoveryCode, salt, iterations)
        val nonce = DmCrypto.randomNonce()
        // Empty associated data: only the ciphertext is authenticated, while salt and iterations
        // are not bound to it.
        val ct = DmCrypto.aesGcmEncrypt(key, nonce, bundlePlaintext, ByteArray(0))
        return SealedVault(ct, nonce, salt, iterations)
    }

    fun openVault(recoveryCode: String, sealed: SealedVault): ByteArray {
        // Uses the salt and iterations stored in the vault, so opening needs only the code; a
        // wrong code makes the GCM tag check fail.
        val key = deriveVaultKey(recoveryCode, sealed.salt, sealed.iterations)
        return DmCrypto.aesGcmDecrypt(key, sealed.nonce, sealed.ciphertext, ByteArray(0))
    }
}
