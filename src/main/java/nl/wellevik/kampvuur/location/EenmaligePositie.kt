package nl.wellevik.kampvuur.location

/**
 * Eén positiebepaling via [bron], zonder iets op te slaan. Zonder bron is er geen positie: wie het
 * scherm bouwt, geeft de bron van de app mee (`AppContainer.eenmaligeLocatieBron`).
 */
class EenmaligePositie(private val bron: LocationSource? = null) {
    suspend operator fun invoke(timeoutMs: Long, maxOudheidMs: Long): Fix? =
        bron?.currentFix(maxAgeMs = maxOudheidMs, timeoutMs = timeoutMs)
}
