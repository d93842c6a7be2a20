package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

@Composable
internal fun LazyItemScope.MemberAdminItemContent(
    items: List<MemberAdminOut>,
    index: Int,
    isOnline: Boolean,
    viewModel: MemberAdminViewModel,
    uiState: State<MemberAdminUiState>,
    roleChangeTarget: MutableState<MemberAdminOut?>,
) {
    val member = items[index]
    // True when this member is an admin and at most one enabled admin is left
    val isLastEnabledAdmin =
        if (member.role ==
            "admin"
        ) {
            uiState.value.members.count { it: MemberAdminOut ->
                it.role ==
                    "admin" && it.disabledAt == null
            } <=
                1
        } else {
            // Non-admin members can never be the last admin.
            false
        }
    // Lets the row treat the signed-in member differently.
    val isSelf = member.id == uiState.value.ownMemberId
    // Changing a role only records the target here, leaving the confirmation to whoever watches
    // this state.
    val onChangeRole = { roleChangeTarget.value = member }
    val onResetPassword = { viewModel.onRequestResetPassword(member) }
    val onDisable = { viewModel.onRequestDisable(member) }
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
