package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import nl.wellevik.kampvuur.network.dto.DatePollOptionDto

/** Aantal opties vanaf waar de opties-lijst als lang geldt. */
const val DatePollLongListThreshold = 8

/** Maximumhoogte van het scrollbare opties-blok voor een lange lijst. */
val DatePollLongListMaxHeight = 280.dp

/** Maand-header, bijv. "maart 2025". */
private val MonthHeaderFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("MMMM yyyy", AgendaNL)

/**
 * Groepeert datum-opties per maand voor een lange lijst. Opties zonder parseerbare
 * ISO-datum komen onder een "Onbekende maand"-header. Volgorde binnen een maand blijft
 * de oorspronkelijke.
 */
fun groupDatePollOptionsByMonth(
    options: List<DatePollOptionDto>,
): List<Pair<String, List<DatePollOptionDto>>> {
    // Options whose date cannot be parsed share the null key. Valid dates collapse to the first of
    // their month, so 2025-03-14 and 2025-03-30 land in one group.
    val grouped = options.groupBy { dto ->
        runCatching { LocalDate.parse(dto.date).withDayOfMonth(1) }.getOrNull()
    }
    // Sorteer maand-blokken chronologisch (null-maanden als eerste).
    val sortedKeys = grouped.keys.sortedBy { it ?: LocalDate.MIN }
    // groupBy keeps first-seen order within each group, so options inside a month keep their input
    // order.
    return sortedKeys.map { monthKey ->
        val label = monthKey?.format(MonthHeaderFormatter)?.replaceFirstChar { it.uppercase() }
            ?: "Onbekende maand"
        // The key always comes from grouped.keys, so orEmpty never actually substitutes an empty
        // list.
        label to grouped[monthKey].orEmpty()
    }
}
