/*
 * Shows the agenda's mixed rows in one lazy list and hands each row kind to its own row
 * composable. Click lambdas are remembered per callback and row, so each one is rebuilt only when
 * either of these changes.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

@Composable
private fun ListViewContent(
    items: List<ListRow>,
    members: List<MemberOut>,
    onOpenEvent: (ListRow.Ev) -> Unit,
    onOpenPrikkers: () -> Unit,
    onOpenMemberProfile: (VerjaardagDto, String?) -> Unit,
) {
    LazyColumn {
        // No key is given here, so rows are tracked by their position in the list.
        items(items) { row ->
            when (row) {
                is ListRow.Ev -> EventListRow(row.event, members, onClick = remember(onOpenEvent, row) { { onOpenEvent(row) } })
                is ListRow.Poll -> PollListRow(row.poll, onOpenPrikkers)
                is ListRow.Birthday -> BirthdayListRow(
                    row.verjaardag,
                    // Avatar of the member whose birthday this is, if that member is known
                    members.firstOrNull { it.id == row.verjaardag.memberId }?.avatarUrl,
                    onClick = remember(onOpenMemberProfile, row) { {
                        // The second argument is null here; the avatar looked up above reaches
                        // only the row itself.
                        onOpenMemberProfile(row.verjaardag, null)
                    } },
                )
                is ListRow.F1 -> F1ListRow(row.sessie)
            }
        }
    }
}
