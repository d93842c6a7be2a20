package nl.wellevik.kampvuur.data.chatzoeken

/** Lengte-classificatie van een zoekterm. */
enum class ZoektermStatus {
    /** Te kort of leeg; geen zoekopdracht. */
    TE_KORT,

    /** Zoeken mag. */
    GOED,

    /** Te lang; geblokkeerd. */
    TE_LANG,
}
