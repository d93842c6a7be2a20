package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.data.dm.crypto.DmVaultCrypto

/** Bouw-variant waarbij de kluis intern wordt versleuteld met de recovery-code (crypto-laag). */
fun DmRepository.buildVaultInSealed(pending: DmPendingIdentity, bundlePlaintext: ByteArray): DmVaultCrypto.SealedVault =
    DmVaultCrypto.sealVault(
        pending.recoveryCode,
        DmVaultCrypto.randomSalt(),
        600_000,
        bundlePlaintext,
    )
