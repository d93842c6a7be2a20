package nl.wellevik.kampvuur.data.appversie

/** Wat het app-versie-venster moet tonen (of niets). */
sealed interface AppVersieUitkomst {
    /** Geen venster tonen. */
    data object NietsTonen : AppVersieUitkomst

    /**
     * A data class, so two windows with equal fields compare equal; a null storeUrl means there is
     * no store link to offer.
     */
    data class Venster(
        val titel: String,
        val tekst: String,
        val storeUrl: String?,
        /** true = niet-wegdrukbaar. */
        val verplicht: Boolean,
        /** De versie waarvoor dit venster hoort. */
        val laatsteVersie: String?,
    ) : AppVersieUitkomst
}
