package nl.wellevik.kampvuur.data.dm

import nl.wellevik.kampvuur.data.dm.crypto.DmVaultCrypto

/** Open de kluis-ciphertext met de code en geef de bundel-bytes terug (crypto-laag). */
fun DmRepository.openVaultBundle(recoveryCode: String, sealed: DmVaultCrypto.SealedVault): ByteArray =
    DmVaultCrypto.openVault(recoveryCode, sealed)
