package nl.wellevik.kampvuur.playback.overvloeien

/** Ingestelde overvloei-duur. [UIT] betekent dat overvloeien uitstaat. */
enum class OvervloeiDuur(val seconden: Int, val label: String) {
    UIT(0, "Uit"),
    DRIE(3, "3 seconden"),
    ZES(6, "6 seconden"),
    TWAALF(12, "12 seconden");

    /** Korte naam ("uit" / "6 sec"). */
    val kortLabel: String
        get() = if (this == UIT) "uit" else "$seconden sec"

    companion object {
        /** Zet opgeslagen seconden om naar een duur; onbekend of `null` betekent uit. */
        fun vanSeconden(seconden: Int?): OvervloeiDuur =
            entries.firstOrNull { it.seconden == seconden } ?: UIT
    }
}
