package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto

/** Grenzen voor een datum-poll: minimaal 2 datums, maximaal 365. */
const val DatePollMinDates = 2
const val DatePollMaxDates = 365

/**
 * Rolt alle datums uit het bereik uit die op een van de gekozen weekdagen vallen. Een
 * ongeldige range (incl. omgekeerd bereik of malformed ISO-data) levert een lege lijst
 * op — geen exception.
 */
fun DatePollDateRangeDto.rollOut(): List<LocalDate> {
    // Any parse failure ends the rollout with an empty list rather than an exception.
    val from = runCatching { LocalDate.parse(fromDate) }.getOrNull() ?: return emptyList()
    val to = runCatching { LocalDate.parse(toDate) }.getOrNull() ?: return emptyList()
    // A range where from equals to is valid and yields at most that one day.
    if (to.isBefore(from)) return emptyList()
    // Weekdays are ISO numbers, 1 = Monday to 7 = Sunday, matching DayOfWeek.value. Values outside
    // 1..7 simply never match.
    val targetWeekdays = weekdays.toSet()
    val result = ArrayList<LocalDate>()
    var current = from
    // Both ends are inclusive. Example: 2025-03-03 (Mon) to 2025-03-10 (Mon) with {1} gives two
    // dates.
    while (!current.isAfter(to)) {
        val weekday = current.dayOfWeek.value
        if (weekday in targetWeekdays) result.add(current)
        current = current.plusDays(1)
    }
    return result
}

/** Korte Nederlandse weekdag-naam (Ma/Di/...) voor een ISO-weekdag. */
fun isoWeekdayShortLabel(iso: Int): String = when (iso) {
    1 -> "Ma"
    2 -> "Di"
    3 -> "Wo"
    4 -> "Do"
    5 -> "Vr"
    6 -> "Za"
    7 -> "Zo"
    else -> "?"
}

/**
 * Samenvatting van een weekdagen-set, bijv. "elke Ma en Do" (gesorteerd op ISO-weekdag).
 * Lege weekdays-set returnt "".
 */
fun weekdaySummary(weekdays: Set<Int>): String {
    if (weekdays.isEmpty()) return ""
    val sorted = weekdays.sorted()
    // Example: {4, 1} gives "elke Ma en Do". All labels are joined with " en ", including three or
    // more.
    return "elke " + sorted.joinToString(" en ") { isoWeekdayShortLabel(it) }
}

/** Parseert een ISO-datum veilig; null bij ongeldige invoer. */
fun parseIsoLocalDate(value: String): LocalDate? = runCatching { LocalDate.parse(value) }.getOrNull()

/** Combineert handmatige datums met alle rollout-datums uit bereiken, gededupliceerd. */
fun combinedDatePollDates(manualDates: Set<LocalDate>, ranges: List<DatePollDateRangeDto>): Set<LocalDate> {
    val fromRanges = ranges.flatMap { it.rollOut() }
    // The set removes dates that appear both manually and in a range, or in overlapping ranges.
    // This count is what canCreateDatePoll checks.
    return (manualDates + fromRanges).toSet()
}

/**
 * `true` als de poll gemaakt mag worden: de vraag moet ingevuld zijn én het aantal
 * datums binnen de min/max-grenzen vallen.
 */
fun canCreateDatePoll(question: String, totalDateCount: Int): Boolean =
    question.isNotBlank() && totalDateCount in DatePollMinDates..DatePollMaxDates
