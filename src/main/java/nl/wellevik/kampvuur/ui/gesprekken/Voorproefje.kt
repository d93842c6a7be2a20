package nl.wellevik.kampvuur.ui.gesprekken

/**
 * Wat de gespreksrij aan voorproefje van het laatste bericht toont.
 */
sealed interface Voorproefje {

    /** Een gewone tekstregel. */
    data class Regel(
        /** `null`: dan alleen de tekst. */
        val afzender: String?,
        val tekst: String,
    ) : Voorproefje

    /** Het laatste bericht is verwijderd. */
    data object Verwijderd : Voorproefje

    /**
     * Er is wel berichtactiviteit, maar geen voorproefje te tonen. Tegen
     * [Geen], dat laat weten dat er nog niets is.
     */
    data object Achtergehouden : Voorproefje

    /** Er is in het gesprek nog niets gezegd. */
    data object Geen : Voorproefje

    /** Het apparaat is vergrendeld; de gespreksrij ontsleutelt dan niet. */
    data object Vergrendeld : Voorproefje

    /** Er ligt wel een bericht, maar het is nog niet ontsleuteld. */
    data object Bezig : Voorproefje

    /** Het bericht is niet te lezen. */
    data object Onleesbaar : Voorproefje
}
