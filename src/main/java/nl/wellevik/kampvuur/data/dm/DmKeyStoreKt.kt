/*
 * Turns a stored own-key record back into a KeyPair by Base64-decoding its raw public and private
 * key strings.
 */
@file:JvmName("DmKeyStoreKt")

package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair
import java.util.Base64
import nl.wellevik.kampvuur.data.dm.crypto.DmCrypto

/**
 * Base64 text that is not valid makes decode throw IllegalArgumentException here instead of
 * returning null.
 */
internal fun DmOwnKeyRecord.toKeyPair(): KeyPair = KeyPair(
    DmCrypto.decodePublicKeyRaw(Base64.getDecoder().decode(publicKeyRawBase64)),
    DmCrypto.decodePrivateKeyRaw(Base64.getDecoder().decode(privateKeyRawBase64)),
)
