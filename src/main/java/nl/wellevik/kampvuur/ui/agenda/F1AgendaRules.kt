package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.F1SessieDto

/** Groepeer F1-sessies per kalenderdag. */
fun f1SessiesPerDag(sessies: List<F1SessieDto>): Map<LocalDate, List<F1SessieDto>> {
    // LinkedHashMap keeps days in first-seen input order, not sorted by date.
    val map = LinkedHashMap<LocalDate, MutableList<F1SessieDto>>()
    for (sessie in sessies) {
        // Expects ISO dates. LocalDate.parse throws on anything else, unlike the date-poll
        // helpers.
        val datum = LocalDate.parse(sessie.datum)
        map.getOrPut(datum) { mutableListOf() }.add(sessie)
    }
    return map
}

/** Aankomende F1-sessies vanaf [vanaf] (inclusief), gesorteerd op datum en aanvangstijd. */
fun komendeF1Sessies(
    sessies: List<F1SessieDto>,
    vanaf: LocalDate,
): List<Pair<F1SessieDto, LocalDate>> =
    sessies
        .map { it to LocalDate.parse(it.datum) }
        .filter { (_, datum) -> !datum.isBefore(vanaf) }
        .sortedWith(compareBy({ it.second }, { it.first.begintOp }))

/**
 * Het F1-venster dat bij een zichtbare periode opgehaald wordt: van 1 januari van het jaar van
 * [van] tot en met 31 december van het jaar na [tot], zodat bladeren zelden opnieuw laadt.
 */
fun f1WindowFor(van: LocalDate, tot: LocalDate): Pair<LocalDate, LocalDate> =
    LocalDate.of(van.year, 1, 1) to LocalDate.of(tot.year + 1, 12, 31)

/**
 * Voegt een nieuw opgehaald venster ([van]..[tot], [nieuw]) samen met het geladen venster: het
 * samengevoegde venster loopt van de vroegste tot de laatste grens, en de sessies van het nieuwe
 * venster vervangen de geladen sessies binnen dat venster. Zonder geladen venster is het
 * resultaat het nieuwe venster.
 */
fun mergeF1Windows(
    huidigVan: LocalDate?,
    huidigTot: LocalDate?,
    van: LocalDate,
    tot: LocalDate,
    huidig: List<F1SessieDto>,
    nieuw: List<F1SessieDto>,
): Triple<LocalDate, LocalDate, List<F1SessieDto>>? {
    if (huidigVan == null || huidigTot == null) return Triple(van, tot, nieuw)
    val behouden = huidig.filter { LocalDate.parse(it.datum).let { d -> d.isBefore(van) || d.isAfter(tot) } }
    return Triple(
        minOf(huidigVan, van),
        maxOf(huidigTot, tot),
        (behouden + nieuw).sortedWith(compareBy({ LocalDate.parse(it.datum) }, { it.begintOp })),
    )
}
