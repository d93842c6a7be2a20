/*
 * Renders the lazy-list row at an index as a PanelRow, filled from that member's fields plus a
 * label looked up by memberId.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

class MemberItemContent(
    private val items: List<LocationMemberDto>,
    private val placeLabels: Map<Int, String>,
    private val onMemberClick: (Int) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val m = items[index]
        // The click handler is remembered with onMemberClick and the member as keys, so it is
        // rebuilt only when either changes; a member without a label gets null.
        PanelRow(
            avatarUrl = m.avatarUrl,
            full = m.name,
            placeLabel = placeLabels[m.memberId],
            updatedAt = m.updatedAt,
            lastSeenAt = m.lastSeenAt,
            stale = m.stale,
            onClick = remember(onMemberClick, m) { MemberClickHandler(onMemberClick, m) },
        )
    }
}
