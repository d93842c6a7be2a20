package nl.wellevik.kampvuur.ui.channels

/**
 * Een wijziging in abonnementen: [erbij] zijn kanalen waarop geabonneerd wordt,
 * [eraf] kanalen die worden opgezegd.
 */
internal data class AbonnementWijziging(
    val erbij: Set<Int>,
    val eraf: Set<Int>,
)
