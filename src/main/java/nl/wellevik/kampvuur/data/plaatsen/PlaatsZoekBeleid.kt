package nl.wellevik.kampvuur.data.plaatsen

import nl.wellevik.kampvuur.network.dto.PlaatsDto
import nl.wellevik.kampvuur.network.dto.PlaatsZoekDto

/**
 * Puur gedrag rondom plaatszoeken (geen Android-afhankelijkheid).
 *
 * - Er wordt pas gezocht bij minstens [MIN_TEKENS] tekens; [STIL_MS] is de wachttijd na het
 *   typen en [MAX_RESULTATEN] het maximale aantal treffers.
 */
object PlaatsZoekBeleid {
    /** Minimaal aantal getypte tekens voordat er gezocht wordt. */
    const val MIN_TEKENS = 3

    /** Wachttijd sinds de laatste toets, daarna pas daadwerkelijk zoeken. */
    const val STIL_MS = 500L

    /** Maximaal aantal treffers dat we willen tonen. */
    const val MAX_RESULTATEN = 5

    /** Er wordt alleen gezocht als de getrimde term lang genoeg is. */
    fun magZoeken(zoekterm: String): Boolean = zoekterm.trim().length >= MIN_TEKENS

    /** Vertaalt de serverrespons naar een bruikbare [PlaatsZoekUitkomst]. */
    fun uitkomst(antwoord: PlaatsZoekDto): PlaatsZoekUitkomst = when (antwoord.status) {
        "uit" -> PlaatsZoekUitkomst.Uitgeschakeld
        "fout" -> PlaatsZoekUitkomst.TijdelijkOnbereikbaar
        "leeg" -> PlaatsZoekUitkomst.NietsGevonden
        "ok" -> {
            // An "ok" status with zero results is treated the same as "leeg", so Gevonden always
            // carries at least one candidate.
            if (antwoord.results.isEmpty()) PlaatsZoekUitkomst.NietsGevonden
            else PlaatsZoekUitkomst.Gevonden(antwoord.results)
        }
        else -> PlaatsZoekUitkomst.TijdelijkOnbereikbaar
    }

    /** Korte tekst voor onder het zoekveld bij een niet-succesvolle uitkomst (null = niets tonen). */
    fun uitkomstTekst(uitkomst: PlaatsZoekUitkomst): String? = when (uitkomst) {
        is PlaatsZoekUitkomst.Gevonden -> null
        // A disabled search shows no text under the field, just like a successful one.
        PlaatsZoekUitkomst.Uitgeschakeld -> null
        PlaatsZoekUitkomst.NietsGevonden ->
            "Niets gevonden. Probeer het adres zelf in te tikken (straat, huisnummer, plaats) " +
                    "— dat werkt vaak wel als een zaaknaam niet gevonden wordt."
        PlaatsZoekUitkomst.TijdelijkOnbereikbaar ->
            "Kon even niet zoeken. Probeer het zo nog eens."
    }

    /**
     * De hoofdregel van een kandidaat-rij: de naam, anders het adres, het gebied of de volledige
     * omschrijving.
     */
    fun kandidaatTitel(plaats: PlaatsDto): String =
        plaats.name ?: plaats.address ?: plaats.area ?: plaats.full ?: "Onbekende plek"

    /**
     * Eronder komen adres en gebied, voor zover ze niet al als titel getoond worden; anders de
     * volledige omschrijving. Is er niets bruikbaars, dan is er ook geen regel (in plaats van de
     * titel nog eens te herhalen).
     */
    fun kandidaatOnderregel(plaats: PlaatsDto): String? {
        // The subline is compared against the exact title string, so a field already shown as
        // title is never repeated.
        val titel = kandidaatTitel(plaats)
        // Example: address "Dorpsstraat 1" and area "Dorpsstraat 1" with name "Hut" give one
        // detail, not "Dorpsstraat 1 · Dorpsstraat 1", because of distinct().
        val details = listOfNotNull(
            plaats.address?.takeIf { it != titel },
            plaats.area?.takeIf { it != titel },
        ).distinct().joinToString(" · ")
        // When address and area are both missing or equal to the title, full is the fallback; if
        // that is also missing or the title itself, the result is null.
        return details.ifBlank { plaats.full?.takeIf { it != titel } }
    }
}
