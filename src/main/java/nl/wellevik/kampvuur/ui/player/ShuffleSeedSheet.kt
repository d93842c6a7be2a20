/*
 * Shows a bottom sheet for sharing shuffle codes. The current seed is printed as a decimal number
 * next to a copy button, which puts that same text on the clipboard and confirms with a snackbar.
 * Below it is a field for adopting someone else's code: input is reduced to digits, and the submit
 * button is enabled only while the text parses as a Long. Submitting passes the parsed value to
 * onAdopt and then calls onDismiss. The typed code is the only state the sheet owns.
 */
package nl.wellevik.kampvuur.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.R

/**
 * Shuffle delen: de eigen shuffle-code [seed] om te kopiëren, en een veld om de code van iemand
 * anders over te nemen ([onAdopt]), waarna de sheet sluit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShuffleSeedSheet(
    seed: Long,
    onAdopt: (Long) -> Unit,
    onDismiss: () -> Unit,
    snackbar: SnackbarHostState,
) {
    // The clipboard and the coroutine scope are captured during composition because the click
    // lambda runs outside it, and showSnackbar is a suspend call that needs a scope tied to this
    // sheet.
    val klembord = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // The snackbar text is resolved here because stringResource is composable and cannot be called
    // from inside the click handler.
    val gekopieerd = stringResource(R.string.shuffle_sheet_copied)
    // The draft starts empty, so the adopt button starts disabled; it is forgotten once the sheet
    // leaves composition.
    var code by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.shuffle_sheet_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.shuffle_sheet_your_code), style = MaterialTheme.typography.labelLarge)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(seed.toString(), Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                // The copied text is exactly what is shown above, seed.toString(). The snackbar is
                // launched rather than awaited, so the click returns at once.
                TextButton(onClick = {
                    klembord.setText(AnnotatedString(seed.toString()))
                    scope.launch { snackbar.showSnackbar(gekopieerd) }
                }) { Text(stringResource(R.string.shuffle_sheet_copy)) }
            }
            Text(stringResource(R.string.shuffle_sheet_adopt_section), style = MaterialTheme.typography.labelLarge)
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit) },
                label = { Text(stringResource(R.string.shuffle_sheet_code_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            // toLongOrNull returns null for an empty field and for digit strings too large for a
            // Long, such as twenty nines, so the button stays disabled in both cases. onAdopt runs
            // before onDismiss.
            Button(
                onClick = { code.toLongOrNull()?.let { onAdopt(it); onDismiss() } },
                enabled = code.toLongOrNull() != null,
                modifier = Modifier.align(Alignment.End),
            ) { Text(stringResource(R.string.shuffle_sheet_adopt_submit)) }
        }
    }
}
