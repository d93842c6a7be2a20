/*
 * Holds every input of the DayPanel composable for one date and passes them on unchanged when
 * invoked, so the panel can be handled as a single callable value.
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
 * The lists and callbacks are stored as given and read only when invoke runs; because every field
 * is a val, showing changed data needs a new instance.
 */
internal class DayPanelContent(
    private val date: LocalDate,
    private val sessions: List<F1SessieDto>,
    private val birthdays: List<VerjaardagDto>,
    private val members: List<MemberOut>,
    private val events: List<EventDto>,
    private val holidays: List<Nederlandse>,
    private val onOpenEvent: (EventDto) -> Unit,
    private val onOpenSession: (F1SessieDto) -> Unit,
    private val onAddEvent: () -> Unit,
    private val onOpenMemberProfile: (Int, String) -> Unit,
    private val modifier: Modifier
) {
    @Composable
    operator fun invoke() {
        // Each argument is passed by name, so reordering parameters here or in DayPanel cannot
        // mismatch them.
        DayPanel(
            date = date,
            sessions = sessions,
            birthdays = birthdays,
            members = members,
            events = events,
            holidays = holidays,
            onOpenEvent = onOpenEvent,
            onOpenSession = onOpenSession,
            onAddEvent = onAddEvent,
            onOpenMemberProfile = onOpenMemberProfile,
            modifier = modifier
        )
    }
}
