/*
 * Renders the announcement form from the view model's `uiState` and forwards every edit, send
 * request, confirmation and cancel back to the view model. One-shot events from `viewModel.events`
 * become error toasts or a call to `onForbidden`. A `sent` flag in the state triggers a success
 * toast and leaves the screen. Sending is two-step: the button only asks for a send, and the real
 * send starts from the confirm dialog the state then opens. Both back paths share one local
 * discard dialog, shown only when the state reports content.
 */
package nl.wellevik.kampvuur.ui.admin

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

/**
 * Compose screen for an app-wide announcement. Pure wiring: all logic lives in
 * [AnnouncementViewModel]. Offline: shows a banner, disables editing and Send (must be online).
 */
@Composable
fun AnnouncementComposeScreen(
    viewModel: AnnouncementViewModel,
    isOnline: Boolean,
    onBack: () -> Unit,
    onForbidden: () -> Unit,
) {
    // Every field below reads from this snapshot, so each `uiState` emission recomposes the whole
    // form.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Held with `remember`, not in the view model, so it survives recomposition but resets
    // whenever the screen leaves composition.
    var showDiscardConfirm by remember { mutableStateOf(false) }

    // Device/gesture back = top-bar back: leave (with a confirm if there is content).
    BackHandler { if (state.hasContent) showDiscardConfirm = true else onBack() }

    // Keyed on the view model, so collection starts once and restarts only if a different instance
    // is passed in. Event types other than `Error` and `Forbidden` are ignored here.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is AnnouncementEvent.Error ->
                    Toast.makeText(context, event.message, Toast.LENGTH_LONG).show()
                AnnouncementEvent.Forbidden -> onForbidden()
                else -> Unit
            }
        }
    }
    // Reruns only when `sent` changes. A change back to false does nothing, and a change to true
    // shows the toast and calls `onBack` once.
    LaunchedEffect(state.sent) {
        if (state.sent) {
            Toast.makeText(context, "Aankondiging verstuurd", Toast.LENGTH_SHORT).show()
            onBack()
        }
    }

    SubScreenScaffold(
        title = "Aankondiging",
        onBack = { if (state.hasContent) showDiscardConfirm = true else onBack() },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The banner only explains why editing is blocked; the `enabled = isOnline` flags on
            // the fields and the button do the actual blocking.
            if (!isOnline) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(26.dp)
                        .background(LocalKampvuurExtraColors.current.sunken),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "Beheer werkt alleen met verbinding",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.5.sp,
                    )
                }
            }
            Column(modifier = Modifier.padding(16.dp)) {
                // The counter reads `state.title`, so it shows whatever `onTitleChange` stored.
                // The field does not cap input itself.
                OutlinedTextField(
                    value = state.title,
                    onValueChange = viewModel::onTitleChange,
                    label = { Text("Titel") },
                    supportingText = {
                        Text("${state.title.length}/${ANNOUNCEMENT_TITLE_MAX}")
                    },
                    singleLine = true,
                    enabled = isOnline,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Same wiring as the title field, but multi-line and at least 120dp tall so longer
                // messages stay visible.
                OutlinedTextField(
                    value = state.body,
                    onValueChange = viewModel::onBodyChange,
                    label = { Text("Bericht") },
                    supportingText = {
                        Text("${state.body.length}/${ANNOUNCEMENT_BODY_MAX}")
                    },
                    singleLine = false,
                    enabled = isOnline,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp)
                        .padding(top = 12.dp),
                )

                // Audience estimate, shown once available.
                state.audience?.let { a ->
                    Text(
                        "Gaat naar ${a.perPlatform.values.sum()} toestellen " +
                            "(${a.uitgeschakeld} leden hebben aankondigingen uitgezet).",
                        modifier = Modifier.padding(top = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // All three conditions must hold. Tapping only calls `onRequestSend`, and nothing
                // goes out until the dialog's confirm calls `onConfirmSend`.
                Button(
                    onClick = viewModel::onRequestSend,
                    enabled = isOnline && state.canSend && !state.isSending,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                ) {
                    // While sending, the spinner replaces the label and the button stays disabled,
                    // so repeated taps cannot queue another request.
                    if (state.isSending) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.height(18.dp),
                        )
                    } else {
                        Text("Versturen")
                    }
                }
            }
        }
    }

    // This screen never hides the dialog itself. It stays up until the view model's state clears
    // `showSendConfirm`.
    if (state.showSendConfirm) {
        // Null while no audience estimate is loaded, which selects the "all registered devices"
        // wording below. For example, `perPlatform` values 120, 80 and 40 give "ongeveer 240
        // toestellen".
        val approx = state.audience?.perPlatform?.values?.sum()
        DangerConfirmDialog(
            title = "Aankondiging versturen?",
            body = if (approx != null) {
                "Gaat direct naar ongeveer $approx toestellen op iOS, Android en web. " +
                    "Dit is niet terug te draaien."
            } else {
                "Gaat direct naar alle geregistreerde toestellen op iOS, Android en web. " +
                    "Dit is niet terug te draaien."
            },
            confirmText = "Versturen",
            onConfirm = viewModel::onConfirmSend,
            onDismiss = viewModel::onCancelSend,
            icon = Icons.Filled.Campaign,
        )
    }

    // Confirming leaves without saving, while "Doorgaan" or tapping outside only closes the dialog
    // and keeps the typed text.
    if (showDiscardConfirm) {
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            confirmButton = {
                TextButton(onClick = { showDiscardConfirm = false; onBack() }) {
                    Text("Niet opslaan", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardConfirm = false }) {
                    Text("Doorgaan")
                }
            },
            title = { Text("Aankondiging niet opgeslagen") },
            text = { Text("Je verliest wat je hebt getypt.") },
        )
    }
}
