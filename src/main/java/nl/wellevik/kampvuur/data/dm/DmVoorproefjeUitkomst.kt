package nl.wellevik.kampvuur.data.dm

/**
 * Uitkomst van een voorproefje: de ontsleutelde berichten en welke sleutels gewijzigd zijn.
 */
data class DmVoorproefjeUitkomst(
    val berichten: Map<Int, DmDecryptedMessage> = emptyMap(),
    val gewijzigdeSleutels: Set<Int> = emptySet(),
)
