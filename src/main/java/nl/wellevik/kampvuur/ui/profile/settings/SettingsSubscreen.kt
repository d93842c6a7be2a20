/*
 * Eighteen argument-free data objects under one sealed interface form a closed set of
 * destinations, so an exhaustive `when` over a SettingsSubscreen needs no else branch; being data
 * objects, they also get a readable toString and equality.
 */
package nl.wellevik.kampvuur.ui.profile.settings

/**
 * Sub-schermen die vanuit Instellingen geopend worden.
 */
sealed interface SettingsSubscreen {
    data object PersoonlijkeGegevens : SettingsSubscreen

    data object NaamEnFoto : SettingsSubscreen

    data object Wachtwoord : SettingsSubscreen

    data object SleutelsEnApparaten : SettingsSubscreen

    data object Thema : SettingsSubscreen

    data object Leesbevestigingen : SettingsSubscreen

    data object Overvloeien : SettingsSubscreen

    data object Luistergeschiedenis : SettingsSubscreen

    data object GesprekkenVolgorde : SettingsSubscreen

    data object ChatKleur : SettingsSubscreen

    data object Fikkie : SettingsSubscreen

    data object Locatie : SettingsSubscreen

    data object WifiNetwerken : SettingsSubscreen

    data object Beheer : SettingsSubscreen

    data object OverigeMeldingen : SettingsSubscreen

    data object PerKanaal : SettingsSubscreen

    data object StilleUren : SettingsSubscreen

    /**
     * Adding an entry makes every exhaustive `when` expression over this type fail to compile
     * until it handles the new case.
     */
    data object Sluimeren : SettingsSubscreen
}
