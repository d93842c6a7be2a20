/*
 * Holds everything the agenda screen shows in one immutable state value. Extension helpers derive
 * what to display from it: F1 sessions filtered by a toggle, and the number of open date polls the
 * member has not voted on.
 */
package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate

import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/**
 * The defaults start in a loading state with empty lists, so loading is shown before any data
 * arrives.
 */
data class AgendaUiState(
    val isLoading: Boolean = true,
    val viewMode: AgendaViewMode = AgendaViewMode.MAAND,
    val datePolls: List<DatePollDto> = emptyList(),
    val events: List<EventDto> = emptyList(),
    val members: List<MemberOut> = emptyList(),
    val error: String? = null,
    val verjaardagen: List<VerjaardagDto> = emptyList(),
    val verjaardagenVan: LocalDate? = null,
    val verjaardagenTot: LocalDate? = null,
    val f1Sessies: List<F1SessieDto> = emptyList(),
    val f1Van: LocalDate? = null,
    val f1Tot: LocalDate? = null,
    val f1InAgenda: Boolean = true,
)

/**
 * When f1InAgenda is false this returns an empty list but leaves f1Sessies untouched, so switching
 * the toggle back restores them.
 */
val AgendaUiState.zichtbareF1Sessies: List<F1SessieDto>
    get() = if (f1InAgenda) f1Sessies else emptyList()

// True once loading has finished and there is content to show, or no error occurred.
fun AgendaUiState.kanUitspraakDoenOverInhoud(): Boolean =
    !isLoading && (events.isNotEmpty() || datePolls.isNotEmpty() || error == null)

/**
 * Counts open polls (closedAt null) where no option lists the member; for example, two open polls
 * with the member in one option gives 1.
 */
fun AgendaUiState.unvotedPollCount(currentMemberId: Int): Int =
    datePolls.count { poll ->
        poll.closedAt == null &&
            poll.options.none { currentMemberId in it.availableMemberIds }
    }
