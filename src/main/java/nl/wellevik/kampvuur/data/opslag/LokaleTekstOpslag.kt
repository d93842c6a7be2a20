package nl.wellevik.kampvuur.data.opslag

/**
 * Een plek om korte stukjes tekst lokaal te bewaren.
 *
 * Er is een versleutelde implementatie op Android ([VersleuteldeBestandOpslag]).
 * [lees] op een ontbrekende sleutel geeft null.
 */
interface LokaleTekstOpslag {
    /**
     * Defaults to true; implementations that can lose their key override it so callers can skip
     * storing.
     */
    val beschikbaar: Boolean get() = true
    /** De opgeslagen inhoud voor [sleutel], of null als er niets is. */
    fun lees(sleutel: String): String?
    fun schrijf(sleutel: String, inhoud: String)
    /**
     * Removing a key that does not exist is not an error.
     */
    fun verwijder(sleutel: String)
    fun verwijderAlles()
}
