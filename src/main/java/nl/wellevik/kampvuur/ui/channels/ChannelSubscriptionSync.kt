package nl.wellevik.kampvuur.ui.channels

/**
 * Bepaalt welke kanaal-abonnementen erbij moeten en welke weg: gewenst zijn
 * alle `huidigeKanalen` die niet dicht zijn; vergeleken met `alGeabonneerd`
 * levert dat de toe te voegen en de te verwijderen kanalen op.
 */
internal fun bepaalAbonnementen(
    huidigeKanalen: List<Int>,
    alGeabonneerd: Set<Int>,
    isDicht: (channelId: Int) -> Boolean,
): AbonnementWijziging {
    // Duplicate channel ids collapse here; a closed channel is never wanted, so an existing
    // subscription to it lands in the removal set.
    val gewenst = huidigeKanalen.filterNot(isDicht).toSet()
    // Example: wanted {1,2}, subscribed {2,3} gives add {1}, remove {3}.
    return AbonnementWijziging(
        gewenst - alGeabonneerd,
        alGeabonneerd - gewenst,
    )
}
