/*
 * Bot administration screen driven by the uiState and events of BotsViewModel. The list shows one
 * card per bot with an on/off switch, rights checkboxes, channel chips and rotate/delete buttons,
 * and every change goes straight to a view model call. Rotate and delete only call request
 * methods, and their confirmation dialog appears from state.pendingAction. Creating a bot runs
 * through a local name dialog, and a new token is revealed through state.tokenReveal in a one-time
 * dialog. isOnline only enables or disables controls; the screen keeps no bot data of its own.
 */
package nl.wellevik.kampvuur.ui.admin.bots

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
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
import androidx.compose.ui.unit.dp
import nl.wellevik.kampvuur.network.dto.BotOut
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.ui.admin.DangerConfirmDialog
import nl.wellevik.kampvuur.ui.admin.OneTimeSecretDialog
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotEmptyState
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte

/**
 * Bot-beheer: de lijst bots met hun rechten en kanalen, een bot koppelen (het token wordt één
 * keer getoond), in-/uitschakelen, token vernieuwen en verwijderen (beide na bevestiging).
 * [onForbidden] volgt wanneer de server geen beheerrechten meer ziet.
 */
@Composable
fun BotsScreen(vm: BotsViewModel, isOnline: Boolean, onForbidden: () -> Unit) {
    // The collected state drives every branch below, and each new uiState recomposes the screen.
    val state by vm.uiState.collectAsState()
    // Remembered so the snackbar host and its queue survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Whether the create dialog is open is plain remembered UI state outside the view model, so it
    // does not survive a configuration change.
    var showCreate by remember { mutableStateOf(false) }

    // Keyed on vm, so a different view model restarts collection. showSnackbar suspends until the
    // snackbar is gone, so events are handled one after another, and a Forbidden event queued
    // behind an error waits for that snackbar.
    LaunchedEffect(vm) {
        vm.events.collect { event ->
            when (event) {
                is BotsEvent.Error -> snackbarHostState.showSnackbar(event.message)
                // Leaving the screen is left to the caller through onForbidden.
                BotsEvent.Forbidden -> onForbidden()
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        when {
            // The loading hint shows only while no bots are known, so a refresh keeps the list
            // visible.
            state.loading && state.bots.isEmpty() -> MascotLoadingHint(Modifier.align(Alignment.Center))
            // The error fills the screen only when there are no bots; with bots present, this
            // screen does not display state.errorMessage.
            state.errorMessage != null && state.bots.isEmpty() -> MascotErrorState(
                message = state.errorMessage ?: "Kon bots niet laden",
                onRetry = { vm.load() },
                modifier = Modifier.align(Alignment.Center),
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = vuurknopRuimte()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Creating needs a connection, so the button is disabled while offline.
                item {
                    OutlinedButton(
                        onClick = { showCreate = true },
                        enabled = isOnline,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    ) { Text("Bot koppelen") }
                }
                // The empty state goes below the create button, so a first bot can still be added.
                if (state.bots.isEmpty()) {
                    item { MascotEmptyState(message = "Nog geen bots gekoppeld") }
                }
                // Stable keys by bot id keep each card attached to the right bot when the list
                // changes.
                items(state.bots, key = { it.id }) { bot ->
                    BotCard(bot, state.rechten, state.channels, isOnline, vm)
                }
            }
        }
        // Declared after the list inside the Box, so it draws on top of the list at the bottom.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }

    // name is remembered inside this if, so it leaves composition when the dialog closes and
    // starts empty each time the dialog opens. The confirm button closes the dialog before calling
    // onCreateBot, is disabled for a blank name such as "   ", and passes the name as typed.
    if (showCreate) {
        var name by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = { Text("Bot koppelen") },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Naam") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { showCreate = false; vm.onCreateBot(name) },
                    enabled = name.isNotBlank(),
                ) { Text("Aanmaken") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }) { Text("Annuleren") } },
        )
    }

    // Shown for as long as the view model keeps a pending action. Both buttons hand the decision
    // back to the view model, and the bot carried in the action supplies the name in the title.
    state.pendingAction?.let { action ->
        when (action) {
            is PendingBotAction.RotateToken -> DangerConfirmDialog(
                title = "Token van ${action.bot.name} vernieuwen?",
                body = "Het oude token werkt daarna niet meer.",
                confirmText = "Vernieuwen",
                onConfirm = vm::onConfirmPendingAction,
                onDismiss = vm::onCancelPendingAction,
                icon = Icons.Filled.Key,
            )
            is PendingBotAction.Delete -> DangerConfirmDialog(
                title = "${action.bot.name} verwijderen?",
                body = "De bot kan daarna niets meer posten.",
                confirmText = "Verwijderen",
                onConfirm = vm::onConfirmPendingAction,
                onDismiss = vm::onCancelPendingAction,
                icon = Icons.Filled.Delete,
            )
        }
    }

    // The token appears only while state.tokenReveal is set; closing goes through
    // onDismissNewToken.
    state.tokenReveal?.let { reveal ->
        OneTimeSecretDialog(
            title = "Token van ${reveal.botName}",
            message = "Dit is de enige keer dat je hem ziet. Zet hem nu meteen in de bot.",
            label = "Token",
            secret = reveal.token,
            onDismiss = vm::onDismissNewToken,
        )
    }
}

/** Eén bot: naam, aan/uit, rechten, kanalen en de twee gevaarlijke acties. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BotCard(
    bot: BotOut,
    rechten: List<BotRechtDto>,
    channels: List<ChannelDto>,
    isOnline: Boolean,
    vm: BotsViewModel,
) {
    // A card's controls only call the view model with the complete new value for that bot; the
    // card keeps no state of its own.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(bot.name, style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Gekoppeld door ${bot.createdByName}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The switch shows an enabled bot as on, so the value sent is inverted: turning it
                // on sends disabled = false for this bot.
                Switch(
                    checked = !bot.disabled,
                    onCheckedChange = { aan -> vm.onToggleDisabled(bot, !aan) },
                    enabled = isOnline,
                )
            }
            // The rights section is hidden when no rights are listed in state.rechten.
            if (rechten.isNotEmpty()) {
                Text("Rechten", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 12.dp))
                // Each checkbox sends the whole new rights collection, not a single change. With
                // bot.rechten = [a], ticking b sends [a, b], and unticking a sends []. Membership
                // is checked on the key, while the label and uitleg are only shown.
                rechten.forEach { recht ->
                    val heeft = recht.key in bot.rechten
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = heeft,
                            onCheckedChange = { aan ->
                                vm.onUpdateRechten(bot, if (aan) bot.rechten + recht.key else bot.rechten - recht.key)
                            },
                            enabled = isOnline,
                        )
                        Column {
                            Text(recht.label, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                recht.uitleg,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
            // Channel chips follow the same pattern as rights, using channel ids instead of keys.
            if (channels.isNotEmpty()) {
                Text("Kanalen", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 12.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // KampvuurChip gets no enabled flag here, so offline taps are ignored by the
                    // isOnline check inside onClick rather than by a disabled chip.
                    channels.forEach { channel ->
                        val gekozen = channel.id in bot.channelIds
                        KampvuurChip(
                            label = "#${channel.name}",
                            selected = gekozen,
                            onClick = {
                                if (isOnline) {
                                    // Toggles one id: a chosen channel is removed and an unchosen
                                    // one is added, then the full set of ids is sent.
                                    vm.onUpdateChannels(
                                        bot,
                                        if (gekozen) bot.channelIds - channel.id else bot.channelIds + channel.id,
                                    )
                                }
                            },
                        )
                    }
                }
            }
            // Both buttons only request the action; the confirmation comes from the pendingAction
            // dialog in BotsScreen.
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { vm.onRequestRotate(bot) }, enabled = isOnline) { Text("Token vernieuwen") }
                TextButton(onClick = { vm.onRequestDelete(bot) }, enabled = isOnline) {
                    Text("Verwijderen", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
