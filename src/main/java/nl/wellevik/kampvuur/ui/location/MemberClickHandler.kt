/*
 * Click callback bound to one member that reports that member's memberId to onMemberClick when
 * invoked.
 */
package nl.wellevik.kampvuur.ui.location

import nl.wellevik.kampvuur.network.dto.LocationMemberDto

internal class MemberClickHandler(
    private val onMemberClick: (Int) -> Unit,
    private val m: LocationMemberDto,
) : () -> Unit {
    override fun invoke() {
        onMemberClick(m.memberId)
    }
}
