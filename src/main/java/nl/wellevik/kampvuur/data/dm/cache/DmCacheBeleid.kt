package nl.wellevik.kampvuur.data.dm.cache

import nl.wellevik.kampvuur.network.dto.DmBerichtOut

/**
 * Pure beleidsregels van de persistente DM-cache: grenzen, samenvouwing tot het
 * platte bereik, de formaatversie en de TTL. Geen I/O.
 */
object DmCacheBeleid {
    /** Harde limiet van bewaarde berichten per gesprek. */
    const val MAX_BERICHTEN_PER_GESPREK = 50

    /** Momentopnamen ouder dan deze TTL tellen niet meer mee. */
    const val MAX_LEEFTIJD_MS: Long = 30L * 24 * 60 * 60 * 1000

    /** Formaatversie van het opgeslagen bestand; een onbekende versie wordt verworpen. */
    const val FORMAAT_VERSIE = 1

    /**
     * Vouwt de berichten tot het te bewaren platte bereik: gesorteerd op oplopend id,
     * beperkt tot de nieuwste [MAX_BERICHTEN_PER_GESPREK]. Dedupliceert niet.
     */
    fun bewaarbaar(berichten: List<DmBerichtOut>): List<DmBerichtOut> =
        berichten.sortedBy { it.id }.takeLast(MAX_BERICHTEN_PER_GESPREK)

    /**
     * Een handtekening die wijzigt bij een nieuw bericht, een bewerking, een
     * verwijdering of een ander reactieaantal, zodat een identieke momentopname
     * geen onnodige schrijfactie veroorzaakt.
     */
    fun handtekening(berichten: List<DmBerichtOut>): String =
        berichten.joinToString(separator = ",") { bericht ->
            "${bericht.id}:${bericht.bewerktOp ?: ""}:${bericht.verwijderdOp ?: ""}:${bericht.reacties.size}"
        }

    /** Of een momentopname ouder is dan [MAX_LEEFTIJD_MS] op het moment [nuMillis]. */
    fun verlopen(opgeslagenOpMillis: Long, nuMillis: Long): Boolean = nuMillis - opgeslagenOpMillis > MAX_LEEFTIJD_MS
}
