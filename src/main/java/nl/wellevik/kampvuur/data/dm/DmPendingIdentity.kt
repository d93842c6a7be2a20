package nl.wellevik.kampvuur.data.dm

import java.security.KeyPair

import nl.wellevik.kampvuur.data.dm.crypto.RecoveryCode

/** Nog niet bevestigde identiteit: het sleutelpaar met de bijbehorende recovery-code. */
data class DmPendingIdentity(
    val keyPair: KeyPair,
    val recoveryCode: String,
) {
    /** Controleert of de ingetypte tekens overeenkomen met de laatste tekens van de recovery-code. */
    fun confirms(typedLastChars: String): Boolean =
        RecoveryCode.normalize(typedLastChars) == RecoveryCode.normalize(RecoveryCode.lastChars(recoveryCode))
}
