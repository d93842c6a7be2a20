package nl.wellevik.kampvuur.ui.gesprekken

/**
 * De sorteervolgorde van de gesprekkenlijst.
 *
 * [waarde] is de vorm waarin de keuze bewaard en met [gesprekkenSortering] teruggelezen wordt;
 * [titel] en [uitleg] zijn weergavetekst.
 */
enum class GesprekkenSortering(val waarde: kotlin.String, val titel: kotlin.String, val uitleg: kotlin.String) {
    /**
     * The waarde strings are what gets stored, so renaming one makes saved choices fall back to
     * standaard.
     */
    Recent(
        "recent",
        "Laatste bericht bovenaan",
        "Wat je uit elke andere berichtenapp kent. Alles door elkaar; wie het laatst iets zei, staat bovenaan.",
    ),
    Server(
        "server",
        "Volg de serververvolgorde",
        "De kanalen in de volgorde die een beheerder heeft ingesteld, en je privégesprekken daaronder, nieuwste eerst.",
    );

    /**
     * standaard is also returned by gesprekkenSortering for null or unrecognised stored values.
     */
    companion object {
        /** De sortering zonder opgeslagen of met een onbekende voorkeur. */
        val standaard: GesprekkenSortering = Recent
    }
}

/** Zoekt de sortering bij [waarde]; een onbekende of ontbrekende waarde geeft de standaard. */
fun gesprekkenSortering(waarde: kotlin.String?): GesprekkenSortering =
    GesprekkenSortering.entries.firstOrNull { it.waarde == waarde } ?: GesprekkenSortering.standaard
