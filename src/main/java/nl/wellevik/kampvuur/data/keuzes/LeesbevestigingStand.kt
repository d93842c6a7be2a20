package nl.wellevik.kampvuur.data.keuzes

/**
 * Keuze van het lid over het delen van leesbevestigingen.
 *
 * - [DEELT]: deelt leesbevestigingen.
 * - [DEELT_NIET]: deelt ze niet.
 * - [NIET_GEKOZEN]: nog geen keuze gemaakt.
 */
enum class LeesbevestigingStand {
    /**
     * The choice comes from the session when logging in.
     */
    DEELT,
    DEELT_NIET,
    /**
     * Kept separate from DEELT_NIET: not choosing is not the same as refusing.
     */
    NIET_GEKOZEN,
}
