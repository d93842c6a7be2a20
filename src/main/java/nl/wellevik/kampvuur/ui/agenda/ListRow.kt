/*
 * Wraps four kinds of agenda entry in one sealed type, so a single list can hold them all and a
 * `when` over rows must handle each kind.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.F1SessieDto
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

/** Een rij in de agenda-lijst. */
internal sealed interface ListRow {
    /**
     * As data classes, rows compare equal when their wrapped items are equal.
     */
    data class Ev(val event: EventDto) : ListRow
    data class Poll(val poll: DatePollDto) : ListRow
    data class F1(val sessie: F1SessieDto) : ListRow
    data class Birthday(val verjaardag: VerjaardagDto) : ListRow
}
