package nl.wellevik.kampvuur.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.SkeletonLoader
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.KampvuurRadius
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors

// Admin screen: collects the view model state, wires the snackbar and the dialogs,
// and lays out the member list or its loading and error states.
@Composable
fun MemberAdminScreen(
    viewModel: MemberAdminViewModel,
    online: Boolean,
    onOpenAnnouncement: () -> Unit,
    onOpenBots: () -> Unit,
    onForbidden: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    var showCreateDialog by remember { mutableStateOf(false) }
    var roleTarget by remember { mutableStateOf<MemberAdminOut?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on viewModel, so the collector restarts only when the view model instance changes, not
    // on every recomposition; snackbars are shown one after another because showSnackbar suspends
    // until dismissed.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is MemberAdminEvent.Snackbar -> snackbarHostState.showSnackbar(event.message)
                is MemberAdminEvent.Forbidden -> onForbidden()
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The banner is outside the when, so it also shows above the skeleton and the error
            // state.
            if (!online) {
                // Gedempt-mode-banner — admin werkt alleen online.
                Box(
                    Modifier.fillMaxWidth().height(26.dp).background(LocalKampvuurExtraColors.current.sunken),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Beheer werkt alleen met verbinding",
                        fontSize = 11.5.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            when {
                state.isLoading -> MemberAdminSkeleton()
                // An error only replaces the list when there are no members to show; with members
                // already loaded the list stays visible and the error is left out of this screen.
                state.error != null && state.members.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        MascotErrorState(
                            text = state.error ?: "Kon ledenlijst niet laden",
                            onRetry = { viewModel.load() },
                        )
                    }
                }
                else -> Column(
                    modifier = Modifier.graphicsLayer(alpha = if (online) 1f else 0.4f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Aankondiging + bot-koppelen naast elkaar (elk 1/2).
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        AnnouncementButton(online, onOpenAnnouncement, Modifier.weight(1f))
                        OutlinedButton(
                            onClick = onOpenBots,
                            modifier = Modifier.weight(1f),
                            enabled = online,
                        ) { Text("🎣 Bot koppelen") }
                    }
                    Text(
                        text = "LEDEN · ${state.members.size}",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // weight(1f) lets the list take the height left over after the banner, buttons
                    // and header, which makes it scroll inside the column.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = vuurknopRuimte()),
                    ) {
                        // Keying rows by member id keeps each row's remembered state attached to
                        // the same member when the list is reordered or a member is removed.
                        items(state.members, key = { it.id }) { member ->
                            MemberAdminScreenItem(member, online, viewModel, onChangeRole = { roleTarget = member })
                        }
                        // The add button is the last list item, so it scrolls with the members
                        // instead of taking fixed space.
                        item {
                            OutlinedButton(
                                onClick = { showCreateDialog = true },
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                enabled = online,
                            ) { Text("Lid toevoegen") }
                        }
                    }
                }
            }
        }

        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // The dialog closes before onCreateMember is called; the result comes back as justCreated or
    // as a snackbar event.
    if (showCreateDialog) {
        CreateMemberDialog(
            onDismiss = { showCreateDialog = false },
            onConfirm = { name, username, role ->
                showCreateDialog = false
                viewModel.onCreateMember(name, username, role)
            }
        )
    }
    // roleTarget is copied into a local val so the smart cast to non-null holds inside the dialog
    // lambdas; onConfirm clears roleTarget before calling the view model, and the captured
    // selected.id stays valid after that.
    val selected = roleTarget
    if (selected != null) {
        RoleChangeDialog(
            member = selected,
            onConfirm = { role ->
                roleTarget = null
                viewModel.onChangeRole(selected.id, role)
            },
            onDismiss = { roleTarget = null },
        )
    }
    // Destructive actions go through pendingAction in the view model state, so the confirm dialog
    // comes back after recomposition until it is confirmed or cancelled.
    state.pendingAction?.let { action ->
        DangerConfirmDialogFor(
            action = action,
            onConfirm = viewModel::onConfirmPendingAction,
            onDismiss = viewModel::onCancelPendingAction,
        )
    }
    // The temporary password is shown only while justCreated is set; dismissing calls
    // onDismissJustCreated, and this screen keeps no other copy of the secret.
    state.justCreated?.let { created ->
        OneTimeSecretDialog(
            title = "${created.name} aangemaakt",
            message = "Dit is de enige keer dat je hem ziet. Geef hem nu meteen door.",
            label = "Tijdelijk wachtwoord",
            secret = created.temporaryPassword,
            onDismiss = viewModel::onDismissJustCreated,
            content = {
                created.username?.let {
                    Text(
                        "Gebruikersnaam: $it",
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            },
        )
    }
    // Same one-time flow as the created-member dialog, driven by justReset and cleared through
    // onDismissJustReset.
    state.justReset?.let { reset ->
        OneTimeSecretDialog(
            title = "Wachtwoord van ${reset.name} gereset",
            message = "Dit is de enige keer dat je hem ziet. Geef hem nu meteen door.",
            label = "Tijdelijk wachtwoord",
            secret = reset.temporaryPassword,
            onDismiss = viewModel::onDismissJustReset,
            content = {
                reset.username?.let {
                    Text(
                        "Gebruikersnaam: $it",
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            },
        )
    }
}

@Composable
private fun AnnouncementButton(online: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        enabled = online,
        modifier = modifier,
        shape = RoundedCornerShape(14.5.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
    ) { Text("📣 Aankondigingen") }
}

@Composable
private fun MemberAdminSkeleton() {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Three placeholder rows of the same height as a member row stand in for the list while it
        // loads.
        repeat(3) { SkeletonLoader(Modifier.fillMaxWidth().height(56.dp)) }
    }
}

@Composable
private fun CreateMemberDialog(
    onDismiss: () -> Unit,
    onConfirm: (name: String, username: String, role: String) -> Unit,
) {
    // The fields are remembered inside the dialog, so closing and reopening it starts empty.
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    // A new member starts with the role "member"; only "member" and "admin" can be chosen here.
    var role by remember { mutableStateOf("member") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Lid toevoegen", style = MaterialTheme.typography.titleLarge) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Naam") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    label = { Text("Gebruikersnaam") },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = role == "member", onClick = { role = "member" })
                        Text("Lid", style = MaterialTheme.typography.bodyLarge)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = role == "admin", onClick = { role = "admin" })
                        Text("Beheerder", style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank() && username.isNotBlank(),
                onClick = { onConfirm(name, username, role) },
            ) { Text("Toevoegen") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuleren") } },
        shape = RoundedCornerShape(KampvuurRadius.L),
    )
}
