/*
 * Shows a Material 3 alert dialog with the given URL in small monospace text, a report button
 * wired to onReport and a cancel button wired to onDismiss.
 */
package nl.wellevik.kampvuur.deeplink

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import nl.wellevik.kampvuur.R

/**
 * The dialog keeps no visibility state, so it stays on screen until the caller stops composing it;
 * onReport does not dismiss it by itself.
 */
@Composable
fun UnrecognizedLinkDialog(
    url: String,
    onDismiss: () -> Unit,
    onReport: () -> Unit,
) {
    // Back presses and taps outside also reach onDismissRequest, so onDismiss runs for those as
    // well as for cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onReport) { Text(stringResource(R.string.unrecognized_link_report)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.unrecognized_link_title)) },
        text = {
            Text(
                text = url,
                style = MaterialTheme.typography.bodySmall,
                fontFamily = FontFamily.Monospace
            )
        },
    )
}
