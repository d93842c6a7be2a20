/*
 * Bundles the inputs of eventPanel, namely sessions, birthdays, members, events, holidays, five
 * callbacks and a modifier, and calls eventPanel with them when invoked, so the call can be stored
 * and run later as one object.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * Unlike DayPanelContent, it takes no date, only an onDayClick callback that goes to eventPanel as
 * is.
 */
internal class EventPanelContent(
    private val sessions: List<F1SessieDto>,
    private val birthdays: List<VerjaardagDto>,
    private val members: List<MemberOut>,
    private val events: List<EventDto>,
    private val holidays: List<Nederlandse>,
    private val onOpenEvent: (EventDto) -> Unit,
    private val onOpenSession: (F1SessieDto) -> Unit,
    private val onAddEvent: () -> Unit,
    private val onOpenMemberProfile: (Int, String) -> Unit,
    private val onDayClick: (LocalDate) -> Unit,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // The arguments are named, so their order here need not match the parameter order of
        // eventPanel.
        eventPanel(
            sessions = sessions,
            birthdays = birthdays,
            members = members,
            events = events,
            holidays = holidays,
            onOpenEvent = onOpenEvent,
            onOpenSession = onOpenSession,
            onAddEvent = onAddEvent,
            onOpenMemberProfile = onOpenMemberProfile,
            onDayClick = onDayClick,
            modifier = modifier
        )
    }
}
