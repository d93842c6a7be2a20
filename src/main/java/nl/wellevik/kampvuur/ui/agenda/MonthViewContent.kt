/*
 * Captures the whole month view setup: the month and date shown, three display flags, per-day maps
 * of events, sessions, birthdays and holidays, the flat session and birthday lists, seven
 * callbacks and a modifier. invoke passes all of these to monthView unchanged.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.LocalDate
import java.time.YearMonth
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * The per-day maps are keyed by LocalDate and used as given; this class does no grouping itself,
 * so any split of sessions and birthdays by day is done before construction.
 */
internal class MonthViewContent(
    private val month: YearMonth,
    private val date: LocalDate,
    private val showHeader: Boolean,
    private val showLegend: Boolean,
    private val showWeekNumbers: Boolean,
    private val eventsByDay: Map<LocalDate, List<EventDto>>,
    private val sessionsByDay: Map<LocalDate, List<F1SessieDto>>,
    private val birthdaysByDay: Map<LocalDate, List<VerjaardagDto>>,
    private val holidaysByDay: Map<LocalDate, List<Nederlandse>>,
    private val sessions: List<F1SessieDto>,
    private val birthdays: List<VerjaardagDto>,
    private val onOpenEvent: (EventDto) -> Unit,
    private val onAddEvent: () -> Unit,
    private val onOpenSession: (F1SessieDto) -> Unit,
    private val onDayClick: (LocalDate) -> Unit,
    private val onMonthChange: (YearMonth) -> Unit,
    private val onBack: () -> Unit,
    private val onOpenMemberProfile: (Int, String) -> Unit,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // Named arguments keep each stored value bound to the matching monthView parameter.
        monthView(
            month = month,
            date = date,
            showHeader = showHeader,
            showLegend = showLegend,
            showWeekNumbers = showWeekNumbers,
            eventsByDay = eventsByDay,
            sessionsByDay = sessionsByDay,
            birthdaysByDay = birthdaysByDay,
            holidaysByDay = holidaysByDay,
            sessions = sessions,
            birthdays = birthdays,
            onOpenEvent = onOpenEvent,
            onAddEvent = onAddEvent,
            onOpenSession = onOpenSession,
            onDayClick = onDayClick,
            onMonthChange = onMonthChange,
            onBack = onBack,
            onOpenMemberProfile = onOpenMemberProfile,
            modifier = modifier
        )
    }
}
