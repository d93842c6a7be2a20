/*
 * Serves as the content function of a lazy list: invoked with a LazyListScope, it forwards its
 * stored day data and callbacks, together with that scope, to lazyListContent.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyListScope
import java.time.LocalDate
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * Implementing (LazyListScope) -> Unit lets an instance stand in wherever a list-building function
 * of that type is expected.
 */
internal class MonthViewLazyListContent(
    private val sessions: List<F1SessieDto>,
    private val birthdays: List<VerjaardagDto>,
    private val members: List<MemberOut>,
    private val events: List<EventDto>,
    private val holidays: List<Nederlandse>,
    private val onOpenEvent: (EventDto) -> Unit,
    private val date: LocalDate,
    private val onAddEvent: () -> Unit,
    private val onOpenMemberProfile: (Int, String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Named arguments tie each stored value to the like-named parameter, with the caller's
        // scope passed last.
        lazyListContent(
            sessions = sessions,
            birthdays = birthdays,
            members = members,
            events = events,
            holidays = holidays,
            onOpenEvent = onOpenEvent,
            date = date,
            onAddEvent = onAddEvent,
            onOpenMemberProfile = onOpenMemberProfile,
            scope = scope
        )
    }
}
