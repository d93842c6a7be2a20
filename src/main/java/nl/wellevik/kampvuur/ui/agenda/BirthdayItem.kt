/*
 * Draws one birthday entry of a lazy list by its position, pairing it with the member's avatar and
 * a click handler before handing everything to BirthdayDayCard.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.VerjaardagDto

internal class BirthdayItem(
    private val items: List<VerjaardagDto>,
    private val members: List<MemberOut>,
    private val onOpenMemberProfile: (Int, String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(
        index: Int
    ) {
        // index must lie within items; an out-of-range index throws.
        val it = items[index]
        // Avatar of the member whose birthday this is, if that member is known.
        val avatarUrl =
            members.firstOrNull { member -> member.id == it.memberId }?.avatarUrl
        // A click opens the profile using this entry's memberId and memberName.
        val onClick = { onOpenMemberProfile(it.memberId, it.memberName) }
        BirthdayDayCard(
            verjaardag = it,
            avatarUrl = avatarUrl,
            onClick = onClick
        )
    }
}
