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
