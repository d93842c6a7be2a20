package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.data.dm.crypto.DmVaultCrypto

/** Versleutelt de bundel in een verse kluis met een nieuwe code (crypto-laag). */
fun DmRepository.createNewRecoveryCodeSealed(code: String, bundlePlaintext: ByteArray): DmVaultCrypto.SealedVault =
    DmVaultCrypto.sealVault(code, DmVaultCrypto.randomSalt(), 600_000, bundlePlaintext)
