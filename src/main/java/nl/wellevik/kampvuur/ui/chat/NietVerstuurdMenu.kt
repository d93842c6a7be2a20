/*
 * Shows a modal bottom sheet for a message that failed to send, offering resend, copy and discard.
 * Every row first runs the caller's action and then calls onDismiss, so any choice closes the
 * sheet. Swiping the sheet away or tapping outside it only calls onDismiss and triggers no action.
 * The opt-in is needed because ModalBottomSheet is experimental in Material3.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package nl.wellevik.kampvuur.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/** Bottom-sheet voor een niet-verstuurd bericht: opnieuw versturen, kopiëren, of weggooien. */
@Composable
fun NietVerstuurdMenu(
    tekst: String,
    onDismiss: () -> Unit,
    onOpnieuw: () -> Unit,
    onWeggooien: () -> Unit,
) {
    // The clipboard is read here, in composable scope, because the row click lambdas are not
    // composable and cannot read a CompositionLocal.
    val clipboard = LocalClipboardManager.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            Text("Niet verstuurd", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleSmall)
            HorizontalDivider()
            // The action runs before onDismiss, so the caller has already handled the resend by
            // the time its dismiss handler closes the sheet.
            MessageActionRow(Icons.Filled.Refresh, "Opnieuw versturen", { onOpnieuw(); onDismiss() })
            // Blank text, meaning empty or whitespace only, hides the copy row, so only two
            // actions remain.
            if (tekst.isNotBlank()) {
                MessageActionRow(Icons.Filled.ContentCopy, "Kopiëren", { clipboard.setText(AnnotatedString(tekst)); onDismiss() })
            }
            // This is the only row passed isError = true, which sets the discard action apart from
            // resend and copy.
            MessageActionRow(Icons.Filled.Delete, "Niet versturen", { onWeggooien(); onDismiss() }, isError = true)
        }
    }
}
