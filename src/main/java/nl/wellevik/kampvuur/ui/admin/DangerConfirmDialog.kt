/*
 * Confirmation dialog for destructive actions, used by the bot screen for token rotation and
 * deletion. Tapping outside or pressing back calls onDismiss, the same as the cancel button.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Confirmation for an action that cannot simply be undone; the confirm button is in the error
 * colour, cancelling calls [onDismiss].
 */
@Composable
internal fun DangerConfirmDialog(
    title: String,
    body: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    icon: ImageVector? = null,
) {
    // icon?.let turns a non-null icon into a slot tinted in the error colour; a null icon leaves
    // the slot null, so no icon is drawn.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon?.let { { Icon(it, contentDescription = null, tint = MaterialTheme.colorScheme.error) } },
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText, color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuleren") }
        },
    )
}
