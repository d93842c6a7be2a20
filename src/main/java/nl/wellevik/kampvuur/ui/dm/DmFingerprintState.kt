package nl.wellevik.kampvuur.ui.dm

/**
 * Laadstatus van de veiligheidscode; een mislukking is expliciet
 * onderscheidbaar i.p.v. `null` te interpreteren als "nog aan het laden".
 */
sealed interface DmFingerprintState {
    /**
     * Loading, Loaded and Failed are separate states, so a failure shows its message instead of
     * staying in Loading.
     */
    data object Loading : DmFingerprintState
    data class Loaded(val fingerprint: String) : DmFingerprintState
    data class Failed(val message: String) : DmFingerprintState
}
