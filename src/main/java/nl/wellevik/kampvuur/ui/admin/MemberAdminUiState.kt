/*
 * Holds one immutable snapshot of the member admin screen; it starts out loading, with an empty
 * member list and every optional field null.
 */
package nl.wellevik.kampvuur.ui.admin

import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.network.dto.MemberCreateOut
import nl.wellevik.kampvuur.network.dto.MemberPasswordResetOut

/**
 * justCreated and justReset keep the last server reply until dismissed, and pendingAction holds an
 * action awaiting confirmation.
 */
data class MemberAdminUiState(
    val isLoading: Boolean = true,
    val members: List<MemberAdminOut> = emptyList(),
    val ownMemberId: Int? = null,
    val justCreated: MemberCreateOut? = null,
    val justReset: MemberPasswordResetOut? = null,
    val pendingAction: PendingAdminAction? = null,
    val error: String? = null,
)
