package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import nl.wellevik.kampvuur.network.dto.MemberAdminOut

/**
 * Picking a role only reports it through onSelectRole; nothing is changed until the caller acts on
 * it.
 */
@Composable
private fun RoleChangeDialog(
    member: MemberAdminOut,
    onSelectRole: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The pending choice starts at the member's current role, and the key-less remember keeps it
    // across recompositions while the dialog stays shown, so the Save button stays disabled until
    // a different role is picked.
    val selected = remember { mutableStateOf(member.role) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSelectRole(selected.value) },
                enabled = selected.value != member.role,
            ) { Text("Opslaan") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Sluiten") } },
        title = { Text("Rol van ${member.name}") },
        text = {
            Column {
                // These three strings are the role values offered; the labels shown come from
                // roleLabel, so a new role must be added here and there.
                for (role in listOf("admin", "lid", "gast")) {
                    // The whole row is clickable as well as the radio button, so tapping the label
                    // also selects the role.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selected.value = role },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selected.value == role,
                            onClick = { selected.value = role },
                        )
                        Text(text = roleLabel(role))
                    }
                }
            }
        },
    )
}

@Composable
private fun DangerConfirmDialogFor(
    action: PendingAdminAction,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The when has no else branch, so every PendingAdminAction subtype must get its own
    // confirmation dialog here before it can be confirmed.
    when (action) {
        is PendingAdminAction.ChangeRole -> DangerConfirmDialog(
            title = "Rol van ${action.member.name} wijzigen?",
            body = "${action.member.name} wordt ${roleLabel(action.newRole)}.",
            confirmText = "Wijzigen",
            onConfirm = onConfirm, onDismiss = onDismiss,
            icon = Icons.Filled.SwapHoriz,
        )
        is PendingAdminAction.ResetPassword -> DangerConfirmDialog(
            title = "Wachtwoord van ${action.member.name} resetten?",
            body = "Ze moet dan opnieuw inloggen met een tijdelijk wachtwoord.",
            confirmText = "Resetten",
            onConfirm = onConfirm, onDismiss = onDismiss,
            icon = Icons.Filled.LockReset,
        )
        is PendingAdminAction.Disable -> DangerConfirmDialog(
            title = "${action.member.name} verwijderen?",
            body = "${action.member.name} kan niet meer inloggen en verdwijnt uit de ledenlijst. Dit kan later ongedaan gemaakt worden door het lid weer in te schakelen.",
            confirmText = "Verwijderen",
            onConfirm = onConfirm, onDismiss = onDismiss,
            icon = Icons.Filled.PersonRemove,
        )
    }
}
