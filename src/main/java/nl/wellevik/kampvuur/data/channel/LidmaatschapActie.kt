/*
 * Pairs each membership action with four user messages: one for a forbidden attempt, one for an
 * invalid attempt, a general failure text, and a laatsteLidTerugval text for the last-member case.
 * Entries reuse strings; for example, MEEDOEN has the same invalid and general texts.
 */
package nl.wellevik.kampvuur.data.channel

/** Welke lid-actie mislukte, met de bijbehorende gebruikersmeldingen. */
internal enum class LidmaatschapActie(
    internal val verbodenTekst: String,
    internal val ongeldigTekst: String,
    internal val algemeenTekst: String,
    internal val laatsteLidTerugval: String,
) {
    /** Meedoen mag alleen in een open kanaal — in een besloten kanaal wordt je erin gezet. */
    MEEDOEN(
        verbodenTekst = "Dit kanaal is besloten — je kunt hier alleen door een lid toegevoegd worden.",
        ongeldigTekst = "Meedoen lukte niet.",
        algemeenTekst = "Meedoen lukte niet.",
        laatsteLidTerugval = "Dat kan nu niet.",
    ),
    /**
     * For leaving, only the laatsteLidTerugval text is specific: the last member of a closed
     * channel cannot leave until someone else is added.
     */
    STOPPEN(
        verbodenTekst = "Je kunt hier niet mee stoppen.",
        ongeldigTekst = "Stoppen lukte niet.",
        algemeenTekst = "Stoppen lukte niet.",
        laatsteLidTerugval = "Je bent het laatste lid van dit besloten kanaal. Voeg eerst iemand toe, of verwijder het kanaal.",
    ),
    /**
     * For adding, the invalid text covers open channels, where anyone can join by themselves, and
     * the forbidden text covers a caller who is not a member.
     */
    TOEVOEGEN(
        verbodenTekst = "Je moet zelf lid van dit kanaal zijn om iemand toe te voegen.",
        ongeldigTekst = "Dit kanaal is open — iedereen kan hier zelf meedoen.",
        algemeenTekst = "Toevoegen lukte niet.",
        laatsteLidTerugval = "Dat kan nu niet.",
    ),
    /**
     * Removing is forbidden to anyone but the channel's creator or an admin, and the last-member
     * text says removing that member would leave a closed channel with nobody in it.
     */
    VERWIJDEREN(
        verbodenTekst = "Alleen de maker van dit kanaal of een beheerder kan iemand verwijderen.",
        ongeldigTekst = "Verwijderen lukte niet.",
        algemeenTekst = "Verwijderen lukte niet.",
        laatsteLidTerugval =
            "Dit is het laatste lid van een besloten kanaal — dan zou niemand er nog bij kunnen.",
    ),
}
