package nl.wellevik.kampvuur.deeplink

/**
 * Doel waar een deep-link naartoe navigeert.
 */
sealed interface DeepLinkTarget {
    /**
     * Because the interface is sealed, every exhaustive `when` over these targets stops compiling
     * when a subtype is added, so each handler must cover the new one. Data objects get a
     * `toString` that prints their own name.
     */
    data object Overzicht : DeepLinkTarget

    /**
     * Opens the profile of a given member by id. The own profile has its own target,
     * `ProfielEigen`.
     */
    data class Profiel(val ledId: Int) : DeepLinkTarget

    /** Het eigen profiel. */
    data object ProfielEigen : DeepLinkTarget

    /** Een badge ([badgeKey]) op het profiel van [ledId]. */
    data class ProfielBadge(val ledId: Int, val badgeKey: String) : DeepLinkTarget

    data object Instellingen : DeepLinkTarget

    data object Agenda : DeepLinkTarget

    data object Lijst : DeepLinkTarget

    data object Meeluisteren : DeepLinkTarget

    data object Afspeellijsten : DeepLinkTarget

    /**
     * Opens a single album by id. `Albums` is the separate target for the whole list.
     */
    data class Album(val id: Int) : DeepLinkTarget

    data object Albums : DeepLinkTarget

    data class Nummer(val id: Int) : DeepLinkTarget

    data class Prikker(val id: Int) : DeepLinkTarget

    /**
     * Opens a single wish by id. `Wensen` opens the list.
     */
    data class Wens(val id: Int) : DeepLinkTarget

    data object Wensen : DeepLinkTarget

    data class Quote(val id: Int) : DeepLinkTarget

    /** Opent de DM-lijst (geen specifiek gesprek). */
    data object Prive : DeepLinkTarget

    /**
     * Opent direct het DM-gesprek met [ledId].
     */
    data class PriveGesprek(val ledId: Int) : DeepLinkTarget

    /**
     * Opent een kanaal, eventueel met scroll naar het bericht [berichtId].
     */
    data class Kanaal(val id: Int, val berichtId: Int? = null) : DeepLinkTarget

    /**
     * Opens the channel list. `Kanaal` opens one channel, with an optional message to scroll to.
     */
    data object Kanalen : DeepLinkTarget

    @Suppress("unused")
    data object Vuur : DeepLinkTarget

    @Suppress("unused")
    data object Lan : DeepLinkTarget

    /** Opent het overzicht van activiteiten. */
    @Suppress("unused")
    data object Activiteit : DeepLinkTarget

    /** Opent het overzicht van games. */
    @Suppress("unused")
    data object Games : DeepLinkTarget

    /** Afspraak-detail. */
    data class Afspraak(val id: Int) : DeepLinkTarget

    data object Kaart : DeepLinkTarget

    data object Speler : DeepLinkTarget

    /** Beheerdersmenu. */
    @Suppress("unused")
    data object Beheer : DeepLinkTarget

    /**
     * Niet herkende link; [rawUrl] is de oorspronkelijke URL.
     */
    @Suppress("unused")
    data class Unrecognized(val rawUrl: String) : DeepLinkTarget
}
