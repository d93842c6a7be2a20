/*
 * Dialog that shows a secret as selectable monospace text with a copy button, used by the bot
 * screen to reveal a new token. The secret exists only in the caller's parameters. Both the
 * "Klaar" button and dismissing outside the dialog call onDismiss, and the caller then decides
 * whether the dialog is shown again.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Shows a secret (temporary password, bot token) once, with a copy button; [content] adds lines
 * under the secret. Nothing keeps the secret after [onDismiss].
 */
@Composable
internal fun OneTimeSecretDialog(
    title: String,
    message: String,
    label: String,
    secret: String,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit = {},
) {
    // The clipboard is read here so the copy button can put the whole secret on it; copying does
    // not call onDismiss, so the dialog stays open.
    val clipboard = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                Text(message, style = MaterialTheme.typography.bodyMedium)
                Text(
                    label,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 16.dp),
                )
                // SelectionContainer lets the secret be selected by hand as well as copied with
                // the button.
                SelectionContainer {
                    Text(secret, style = MaterialTheme.typography.titleMedium, fontFamily = FontFamily.Monospace)
                }
                // Extra content from the caller goes below the secret; the default adds nothing.
                content()
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Klaar") }
        },
        dismissButton = {
            TextButton(onClick = { clipboard.setText(AnnotatedString(secret)) }) { Text("Kopiëren") }
        },
    )
}
