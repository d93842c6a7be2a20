/*
 * Holds the new device's side of pairing: a pairing id, a validity in seconds and a one-time key
 * pair, whose public half is published as JSON in a QR code. The scanning side reads it back with
 * parseQrPayload, which returns null on bad input instead of throwing.
 */
package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair
import java.util.Base64
import nl.wellevik.kampvuur.data.dm.crypto.DmCrypto
import nl.wellevik.kampvuur.network.ApiConfig

/**
 * Sessie op het nieuwe apparaat: koppelId + tijdelijke keypair, QR-payload voor scannen.
 */
data class DmPairingNewDeviceSession(
    val koppelId: String,
    val geldigSeconden: Int,
    val oneTimeKeyPair: KeyPair,
) {
    /**
     * Rebuilt on each access: the public key is raw-encoded, then Base64-encoded, then serialized
     * to JSON.
     */
    val qrPayload: String
        get() {
            val pubB64 = Base64
                .getEncoder()
                .encodeToString(DmCrypto.encodePublicKeyRaw(oneTimeKeyPair.public))
            return ApiConfig.json.encodeToString(
                DmPairingQrPayload.serializer(),
                DmPairingQrPayload(koppelId = koppelId, apparaatSleutel = pubB64),
            )
        }

    companion object {
        /**
         * Returns koppelId paired with the raw key bytes, or null for malformed JSON.
         */
        fun parseQrPayload(text: String): Pair<String, ByteArray>? {
            // Java Base64.getDecoder().decode() kan IllegalArgumentException gooien
            // op onvolledige/corrupte base64-strings.
            val payload = try {
                ApiConfig.json.decodeFromString(DmPairingQrPayload.serializer(), text)
            } catch (_: Exception) {
                return null
            }
            val pub = try {
                Base64.getDecoder().decode(payload.apparaatSleutel)
            } catch (_: IllegalArgumentException) {
                return null
            }
            // Callers only ever receive key bytes that pass DmCrypto's check.
            if (!DmCrypto.isValidPublicKeyRaw(pub)) return null
            return payload.koppelId to pub
        }
    }
}
