package nl.wellevik.kampvuur.data.plaatsen

import nl.wellevik.kampvuur.network.dto.PlaatsDto

/**
 * Samengevatte uitkomst van een plaatszoeking.
 *
 * We drukken het serverresultaat uit als wat het betekent voor het scherm, zodat de UI een
 * paar duidelijke toestanden kent in plaats van de ruwe server-statustekenreeks te vertalen.
 */
sealed interface PlaatsZoekUitkomst {
    /** Zoekfunctie is uitgeschakeld. */
    data object Uitgeschakeld : PlaatsZoekUitkomst

    /** Er zijn kandidaten gevonden. */
    data class Gevonden(val kandidaten: List<PlaatsDto>) : PlaatsZoekUitkomst

    /** Er is niets gevonden voor deze zoekterm. */
    data object NietsGevonden : PlaatsZoekUitkomst

    /** Zoeken lukte tijdelijk niet (fout of onbekende status). */
    data object TijdelijkOnbereikbaar : PlaatsZoekUitkomst
}
