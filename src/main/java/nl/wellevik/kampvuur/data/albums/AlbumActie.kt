package nl.wellevik.kampvuur.data.albums

/**
 * De dingen die een gebruiker met een album kan willen doen, elk met een
 * eigen melding voor als het niet mag ([verboden]) of mislukt ([terugval]).
 * Zie [albumFoutmelding].
 */
enum class AlbumActie(internal val verboden: String, internal val terugval: String) {
    /** Het album zelf (laden). */
    LADEN("Je mag dit album niet bekijken.", "Kon het album niet laden."),

    /** Aanmaken. */
    AANMAKEN("Je mag geen albums aanmaken.", "Kon het album niet aanmaken."),

    /** Naam, omschrijving of datum wijzigen. */
    BEWERKEN(
        "Alleen de maker van dit album of een beheerder kan het wijzigen.",
        "Kon het album niet bijwerken.",
    ),

    /** Het album weggooien. */
    VERWIJDEREN(
        "Alleen de maker van dit album of een beheerder kan het weggooien.",
        "Kon het album niet weggooien.",
    ),

    /** Je eigen lidmaatschap beginnen. */
    MEEDOEN(
        "Dit album is besloten — je kunt hier alleen door een lid toegevoegd worden.",
        "Meedoen lukte niet.",
    ),

    /** Je eigen lidmaatschap opzeggen. */
    STOPPEN(
        "Je kunt hier niet mee stoppen.",
        "Je bent het laatste lid van dit besloten album. Voeg eerst iemand toe, of gooi het album weg.",
    ),

    /** Iemand anders als lid invoeren. */
    LID_TOEVOEGEN(
        "Je moet zelf lid van dit album zijn om iemand toe te voegen.",
        "Dit album is open — iedereen kan hier zelf meedoen.",
    ),

    /** Een ander lid verwijderen. */
    LID_VERWIJDEREN(
        "Alleen de maker van dit album of een beheerder kan iemand verwijderen.",
        "Verwijderen lukte niet.",
    ),

    /** Het bijschrift van een foto wijzigen. */
    BIJSCHRIFT(
        "Alleen wie de foto plaatste kan het bijschrift wijzigen.",
        "Kon het bijschrift niet opslaan.",
    ),

    /** Een foto weghalen. */
    FOTO_VERWIJDEREN("Je mag deze foto niet weghalen.", "Kon de foto niet weghalen."),
}
