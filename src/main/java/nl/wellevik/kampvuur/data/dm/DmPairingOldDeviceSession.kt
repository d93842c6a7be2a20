package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair

/**
 * Sessie op het oude apparaat.
 */
data class DmPairingOldDeviceSession(
    val koppelId: String,
    val oneTimeKeyPair: KeyPair,
    val confirmationCode: String,
    val ciphertext: ByteArray,
    val nonce: ByteArray,
)
