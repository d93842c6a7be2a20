package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.ui.common.MemberAvatar

/**
 * One member line in the admin list, with name, status or activity text, role pill and an actions
 * menu.
 */
@Composable
private fun MemberAdminRow(
    member: MemberAdminOut,
    enabled: Boolean,
    isLastActiveAdmin: Boolean,
    isSelf: Boolean,
    onRequestChangeRole: () -> Unit,
    onRequestResetPassword: () -> Unit,
    onRequestDisable: () -> Unit,
    onEnable: () -> Unit,
) {
    // Menu open state belongs to this row only, and every item closes it before calling its
    // callback.
    var actionsExpanded by remember { mutableStateOf(false) }
    // A member counts as disabled whenever disabledAt holds any value; null means active.
    val isDisabled = member.disabledAt != null

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberAvatar(avatarUrl = null, name = member.name, size = 34.dp)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, end = 8.dp),
        ) {
            Text(
                text = member.name + if (isDisabled) " (uitgeschakeld)" else "",
                fontSize = 14.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = when {
                    // LAN accounts show a fixed label instead of a last-activity text, so
                    // lastLoginAt is ignored for them.
                    member.isLanAccount -> "LAN-account"
                    else -> lastActivityLabel(member.lastLoginAt)
                },
                fontSize = 11.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // LAN accounts get no role pill and no actions menu.
        if (!member.isLanAccount) {
            RolePill(member.role)
            Box {
                // When enabled is false the menu cannot be opened, which blocks all actions for
                // this row.
                IconButton(onClick = { actionsExpanded = true }, enabled = enabled) {
                    Icon(
                        Icons.Filled.MoreVert,
                        contentDescription = "Meer opties voor ${member.name}",
                    )
                }
                DropdownMenu(
                    expanded = actionsExpanded,
                    onDismissRequest = { actionsExpanded = false },
                ) {
                    // Role changes are blocked for the signed-in user and for the last active
                    // admin, so neither can demote themselves or leave the group without an active
                    // admin.
                    DropdownMenuItem(
                        text = { Text("Rol wijzigen", fontSize = 14.5.sp) },
                        onClick = {
                            actionsExpanded = false
                            onRequestChangeRole()
                        },
                        enabled = !isSelf && !isLastActiveAdmin,
                    )
                    // Password reset is not limited by isSelf or isLastActiveAdmin, so it stays
                    // available for every non-LAN member.
                    DropdownMenuItem(
                        text = { Text("Wachtwoord resetten", fontSize = 14.5.sp) },
                        onClick = {
                            actionsExpanded = false
                            onRequestResetPassword()
                        },
                    )
                    // Only one of Enable and Disable is offered, chosen by whether disabledAt is
                    // set, so the menu always shows the opposite of the current state.
                    if (isDisabled) {
                        DropdownMenuItem(
                            text = { Text("Inschakelen", fontSize = 14.5.sp) },
                            onClick = {
                                actionsExpanded = false
                                onEnable()
                            },
                        )
                    } else {
                        // Disabling follows the same rule as role changes, so the signed-in user
                        // cannot lock themselves out and the last active admin stays enabled.
                        DropdownMenuItem(
                            text = { Text("Uitschakelen", fontSize = 14.5.sp) },
                            onClick = {
                                actionsExpanded = false
                                onRequestDisable()
                            },
                            enabled = !isSelf && !isLastActiveAdmin,
                        )
                    }
                }
            }
        }
    }
}
