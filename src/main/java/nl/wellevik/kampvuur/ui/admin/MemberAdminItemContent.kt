/*
 * Renders one member row of the admin list and a divider below it. From the view model's current
 * state it works out whether the member is the signed-in member and whether the member is the last
 * enabled admin. It binds the row's actions to view-model calls.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.State
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

@Composable
internal fun LazyItemScope.MemberAdminScreenItem(
    member: MemberAdminOut,
    isOnline: Boolean,
    viewModel: MemberAdminViewModel,
    onChangeRole: () -> Unit,
) {
    val uiState: State<MemberAdminUiState> = viewModel.uiState.collectAsState()
    // True when this member is an admin and at most one enabled admin is left
    val isLastEnabledAdmin =
        if (member.role ==
            "admin"
        ) {
            // This counts every enabled admin, including this member. A disabled admin is also
            // flagged when only one enabled admin remains, because the count is then 1.
            uiState.value.members.count { it: MemberAdminOut ->
                it.role ==
                    "admin" && it.disabledAt == null
            } <=
                1
        } else {
            false
        }
    val isSelf = member.id == uiState.value.ownMemberId
    val onResetPassword = { viewModel.onRequestResetPassword(member) }
    val onDisable = { viewModel.onRequestDisable(member) }
    // Enable passes only the id, while the reset and disable requests pass the whole member.
    val onEnable = { viewModel.onEnable(member.id) }
    MemberAdminRow(
        member,
        isOnline,
        isLastEnabledAdmin,
        isSelf,
        onChangeRole,
        onResetPassword,
        onDisable,
        onEnable,
    )
    HorizontalDivider(
        color = LocalKampvuurExtraColors.current.sunken,
    )
}
