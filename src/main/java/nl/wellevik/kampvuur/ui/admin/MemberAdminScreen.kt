/*
 * Renders the member administration screen: it collects the view model's UI state and one-shot
 * events, then shows a loading skeleton, a full-screen error, or the member list with its action
 * buttons. Dialog visibility is split between two owners. The create dialog flag and the
 * role-picking target are local remembered state. The danger confirmation, the created-member
 * secret and the reset-password secret are driven by fields of the view model state and cleared
 * only through its callbacks. Role changes take two steps: RoleChangeDialog hands a role to
 * onRequestChangeRole, and a pending action, if the state holds one, is shown by
 * DangerConfirmDialogFor until confirmed or cancelled. While offline, the list is dimmed and its
 * actions are disabled.
 */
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
import nl.wellevik.kampvuur.ui.navigatie.vuurknopRuimte
import nl.wellevik.kampvuur.ui.theme.LocalKampvuurExtraColors
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import nl.wellevik.kampvuur.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.style.TextOverflow
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.ui.res.painterResource
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.SwapHoriz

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
    // Delegating with `by` makes every emission of uiState recompose this function; all reads of
    // state below see the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    // Kept with remember rather than rememberSaveable, so an open create dialog survives
    // recomposition but not recreation of the composition.
    var showCreateDialog by remember { mutableStateOf(false) }
    // Member whose role dialog is open; null means no role dialog is shown.
    var roleTarget by remember { mutableStateOf<MemberAdminOut?>(null) }
    // One host instance is shared by the event collector above and the SnackbarHost at the bottom
    // of the Box, so messages posted from events appear there.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the view model, so collection starts once and restarts only if a different view
    // model is passed in. showSnackbar suspends until the snackbar goes away, so the next event is
    // not handled until then.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is MemberAdminEvent.Error -> snackbarHostState.showSnackbar(event.message)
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
            // The banner sits above whichever branch follows, so it also shows during loading and
            // on the error screen.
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
                // Loading wins over both other branches, even if members or an error are already
                // present.
                state.isLoading -> MemberAdminSkeleton()
                // The full-screen error appears only when there is nothing to list; if members are
                // loaded and error is set, the list stays visible and this error text is not shown
                // here.
                state.error != null && state.members.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Retry calls load() directly; whether isLoading flips back on is up to
                        // the view model.
                        MascotErrorState(
                            message = state.error ?: "Kon ledenlijst niet laden",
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
                        // Both buttons take weight 1f inside the row, so they split the width
                        // equally. Offline they are disabled and, with the column at alpha 0.4,
                        // visibly dimmed but still laid out.
                        AnnouncementButton(online, onOpenAnnouncement, Modifier.weight(1f))
                        OutlinedButton(
                            onClick = onOpenBots,
                            modifier = Modifier.weight(1f),
                            enabled = online,
                        ) { Text("🎣 Bot koppelen") }
                    }
                    // Counts every entry in state.members, disabled ones included; for example, 12
                    // members gives "LEDEN · 12".
                    Text(
                        text = "LEDEN · ${state.members.size}",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // weight(1f) gives the list the height left after the buttons and header, so
                    // only the list scrolls. The bottom content padding from vuurknopRuimte() lets
                    // the last item scroll past that space.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = vuurknopRuimte()),
                    ) {
                        // Keying by id ties remembered row state, such as an open overflow menu,
                        // to the member rather than the position. Ids must be unique, because
                        // LazyColumn rejects duplicate keys at runtime.
                        items(state.members, key = { it.id }) { member ->
                            MemberAdminScreenItem(member, online, viewModel, onChangeRole = { roleTarget = member })
                        }
                        // The add button is the final list item, so it scrolls with the members
                        // instead of staying pinned.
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

        // Aligned in the outer Box, the snackbar overlays the bottom of the list instead of taking
        // layout space.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // The flag is cleared before the view model call, so the dialog is gone on the next
    // composition whatever the call does.
    if (showCreateDialog) {
        CreateMemberDialog(
            onDismiss = { showCreateDialog = false },
            onConfirm = { name, username, role ->
                showCreateDialog = false
                viewModel.onCreateMember(name, username, role)
            }
        )
    }
    // Copying the delegated var into a val allows the null smart cast, and the lambdas capture
    // this member, so the request still names it after roleTarget is reset to null.
    val selected = roleTarget
    if (selected != null) {
        RoleChangeDialog(
            member = selected,
            onSelectRole = { role ->
                roleTarget = null
                viewModel.onRequestChangeRole(selected, role)
            },
            onDismiss = { roleTarget = null },
        )
    }
    // Shown for as long as the view model keeps pendingAction non-null; confirm and cancel are
    // routed straight to the view model, which decides what happens.
    state.pendingAction?.let { action ->
        DangerConfirmDialogFor(
            action = action,
            onConfirm = viewModel::onConfirmPendingAction,
            onDismiss = viewModel::onCancelPendingAction,
        )
    }
    // The dialog stays until onDismissJustCreated clears justCreated; the username line is added
    // only when the created member has one.
    state.justCreated?.let { created ->
        OneTimeSecretDialog(
            title = "${created.name} aangemaakt",
            message = "Dit is de enige keer dat je hem ziet. Geef hem nu meteen door.",
            label = "Tijdelijk wachtwoord",
            secret = created.temporaryPassword,
            onDismiss = viewModel::onDismissJustCreated,
            content = {
                created.username?.let {
                    // Shown under the secret so the admin can pass on the login name together with
                    // the temporary password.
                    Text(
                        "Gebruikersnaam: $it",
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            },
        )
    }
    // Independent of the other dialogs: if several of these state fields are set at once, all
    // their dialogs are composed.
    state.justReset?.let { reset ->
        OneTimeSecretDialog(
            title = "Wachtwoord van ${reset.name} gereset",
            message = "Dit is de enige keer dat je hem ziet. Geef hem nu meteen door.",
            label = "Tijdelijk wachtwoord",
            secret = reset.temporaryPassword,
            onDismiss = viewModel::onDismissJustReset,
            content = {
                reset.username?.let {
                    // Same username line as the created-member dialog, for the member whose
                    // password was reset.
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

/**
 * Reads the MutableState directly rather than through a `by` delegate.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag in place, so any composition reading the same MutableState recomposes.
 */
internal fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Plain read of the MutableState holding the selected member.
 */
private fun readMemberAdminOut(state: MutableState<MemberAdminOut?>): MemberAdminOut? = state.value

/**
 * Writing null here is what hides any dialog keyed on this state.
 */
private fun setMemberAdminOut(state: MutableState<MemberAdminOut?>, value: MemberAdminOut?) {
    state.value = value
}

/** Closes the create dialog before handing off to the view model. */
private fun createMemberAndClose(
    model: MemberAdminViewModel,
    isCreateDialogOpen: MutableState<Boolean>,
    displayName: String,
    email: String?,
    role: String,
) {
    // Closes first, then delegates, in the same order as the inline onConfirm lambda in
    // MemberAdminScreen.
    writeFlag(isCreateDialogOpen, false)
    model.onCreateMember(displayName, email, role)
}

/** Clears the overflow-menu selection before handing off to the view model. */
private fun changeRoleAndClear(
    model: MemberAdminViewModel,
    member: MemberAdminOut,
    menuTarget: MutableState<MemberAdminOut?>,
    newRole: String,
) {
    // The selection is cleared before the request, matching the inline onSelectRole lambda in
    // MemberAdminScreen.
    setMemberAdminOut(menuTarget, null)
    model.onRequestChangeRole(member, newRole)
}

/**
 * Primary action: a pill-shaped button whose container is `primaryContainer`, with
 * [accentTextOnSoft] from the extra theme colors used for the label.
 */
@Composable
private fun AnnouncementButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The radius is far above half of any button height; rounded corners are clamped to half the
    // smaller side, so the ends become full semicircles.
    val strongAccentShape = RoundedCornerShape(999.dp)
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        contentColor = LocalKampvuurExtraColors.current.accentTextOnSoft,
    )
    // When disabled, Button applies its own disabled colours instead of the ones given here.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = strongAccentShape,
        colors = buttonColors,
        modifier = modifier,
    ) {
        Text(text = stringResource(R.string.admin_announcement_button_label))
    }
}

/**
 * Row for one member, driven only by flags and callbacks. The caller decides isSelf and
 * isLastActiveAdmin, and enabled gates the whole overflow menu.
 */
@Composable
internal fun MemberAdminRow(
    member: MemberAdminOut,
    enabled: Boolean,
    isLastActiveAdmin: Boolean,
    isSelf: Boolean,
    onRequestChangeRole: () -> Unit,
    onRequestResetPassword: () -> Unit,
    onRequestDisable: () -> Unit,
    onEnable: () -> Unit,
) {
    // Menu state is local to each row; every menu item closes it before running its callback.
    var actionsExpanded by remember { mutableStateOf(false) }
    // A member counts as disabled whenever disabledAt is set, whatever its value.
    val isDisabled = member.disabledAt != null

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // avatarUrl is always null here, so the avatar is built from the name alone.
        MemberAvatar(avatarUrl = null, name = member.name, size = 34.dp)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, end = 8.dp),
        ) {
            // The suffix is appended before truncation, so with a long name the ellipsis can hide
            // "(uitgeschakeld)".
            Text(
                text = member.name + if (isDisabled) " (uitgeschakeld)" else "",
                fontSize = 14.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = when {
                    // LAN accounts show a fixed label instead of their last login time.
                    member.isLanAccount -> "LAN-account"
                    else -> lastActivityLabel(member.lastLoginAt)
                },
                fontSize = 11.5.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // LAN accounts get no role pill and no actions menu.
        if (!member.isLanAccount) {
            // The pill shows the raw role string through roleLabel, so unknown roles still appear.
            RolePill(member.role)
            Box {
                // When enabled is false, for example offline, the menu cannot be opened at all.
                IconButton(onClick = { actionsExpanded = true }, enabled = enabled) {
                    Icon(
                        Icons.Filled.MoreVert,
                        contentDescription = "Meer opties voor ${member.name}",
                    )
                }
                // Anchored to the enclosing Box, so the menu opens next to the icon.
                DropdownMenu(
                    expanded = actionsExpanded,
                    onDismissRequest = { actionsExpanded = false },
                ) {
                    // Blocked for the admin's own row and for the last active admin, so this
                    // screen cannot start a change that leaves no active admin.
                    DropdownMenuItem(
                        text = { Text("Rol wijzigen", fontSize = 14.5.sp) },
                        onClick = {
                            actionsExpanded = false
                            onRequestChangeRole()
                        },
                        enabled = !isSelf && !isLastActiveAdmin,
                    )
                    // Not gated by isSelf or isLastActiveAdmin; any non-LAN row, including the
                    // admin's own, can request a reset.
                    DropdownMenuItem(
                        text = { Text("Wachtwoord resetten", fontSize = 14.5.sp) },
                        onClick = {
                            actionsExpanded = false
                            onRequestResetPassword()
                        },
                    )
                    // The toggle follows disabledAt: disabled members get Inschakelen, the rest
                    // get Uitschakelen.
                    if (isDisabled) {
                        DropdownMenuItem(
                            text = { Text("Inschakelen", fontSize = 14.5.sp) },
                            onClick = {
                                actionsExpanded = false
                                onEnable()
                            },
                        )
                    } else {
                        // Same guard as the role change, so one's own account and the last active
                        // admin cannot be disabled from here.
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

// Pieces of the admin member screen: a role pill, a dashed clickable row,
// and label formatting.
@Composable
private fun RolePill(role: String) {
    // An exact match on "admin"; any other string gets the outlined style.
    val isAdmin = role == "admin"
    // Non-admin pills have a transparent fill, so only the border drawn below outlines them.
    val bg = if (isAdmin) MaterialTheme.colorScheme.primaryContainer else androidx.compose.ui.graphics.Color.Transparent
    // Text colours pair with the fill: accent on the admin container, muted otherwise.
    val fg = if (isAdmin) LocalKampvuurExtraColors.current.accentTextOnSoft else MaterialTheme.colorScheme.onSurfaceVariant
    // The padding before background leaves 4dp outside the pill; the padding after the border is
    // the inner spacing around the label.
    Box(
        modifier = Modifier.padding(end = 4.dp)
            .background(bg, RoundedCornerShape(999.dp))
            .let { m -> if (!isAdmin) m.border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(999.dp)) else m }
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        // The label is fixed at 12sp, whatever the typography.
        Text(roleLabel(role), color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Known role codes get a capitalised label; any other value, such as "moderator", is shown
 * unchanged.
 */
private fun roleLabel(role: String): String = when (role) {
    "lid" -> "Lid"
    "gast" -> "Gast"
    "admin" -> "Admin"
    else -> role
}

/**
 * "nog niet ingelogd" voor leden zonder laatste login, anders een relatieve tijd;
 * waarden die op " min" of " uur" eindigen krijgen er " geleden" achter.
 */
private fun lastActivityLabel(lastLoginAt: String?): String {
    // A null login short-circuits before formatRelativeTime is called.
    if (lastLoginAt == null) return "nog niet ingelogd"
    // The formatter's output is only inspected by its ending below.
    val relativeTime = formatRelativeTime(lastLoginAt)
    // For example, a result "5 min" becomes "5 min geleden", while a result with any other ending
    // is returned as is.
    return if (relativeTime.endsWith(" min") || relativeTime.endsWith(" uur")) {
        "$relativeTime geleden"
    } else {
        relativeTime
    }
}

// Klikbare rij met een gestippelde, afgeronde rand.
@Composable
internal fun DottedRow(label: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The colour is read here because MaterialTheme can only be read in composition, and the draw
    // lambda below is not composable.
    val outline = MaterialTheme.colorScheme.outline
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(enabled = enabled, onClick = onClick)
            .drawWithContent {
                // Content is drawn first, so the dashed outline is painted on top of it.
                drawContent()
                // The dash pattern is 8px drawn and 6px skipped, starting at phase 0, with a 1dp
                // stroke and 12dp corners; these are raw pixels, so dashes look shorter on denser
                // screens.
                drawRoundRect(
                    color = outline,
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(12.dp.toPx()),
                    style = Stroke(width = 1.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f)),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        // The label uses the primary colour even when enabled is false; only the click is
        // disabled.
        Text(label, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A mascot image next to a fixed warning about the one-time display of temporary passwords.
 */
@Composable
internal fun TemporaryPasswordNotice(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so accessibility services skip the image and read only the
        // text.
        Image(
            painter = painterResource(R.drawable.mascot_error),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
        )
        Text(
            text = "Een tijdelijk wachtwoord verschijnt één keer op het scherm. Daarna is het weg.",
            modifier = Modifier.padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

// Placeholder layout shown while the member list is loading.
@Composable
private fun MemberAdminSkeleton() {
    // Mirrors the loaded layout: two pill-shaped button placeholders side by side, then rows of
    // avatar and two text lines.
    Column(modifier = Modifier.padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SkeletonBlock(
                Modifier.weight(1f).height(48.dp),
                RoundedCornerShape(999.dp),
            )
            SkeletonBlock(
                Modifier.weight(1f).height(48.dp),
                RoundedCornerShape(999.dp),
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        // A fixed count of nine placeholder rows, independent of how many members will load.
        repeat(9) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Same 34dp circle as MemberAvatar in the real rows.
                SkeletonBlock(
                    Modifier.size(34.dp),
                    RoundedCornerShape(999.dp),
                )
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    // The fractional widths, half and a third of the row, stand in for the name
                    // line and the activity line.
                    SkeletonBlock(Modifier.fillMaxWidth(0.5f).height(14.dp))
                    Spacer(modifier = Modifier.height(6.dp))
                    SkeletonBlock(Modifier.fillMaxWidth(0.3f).height(11.dp))
                }
            }
        }
    }
}

@Composable
private fun RoleChangeDialog(
    member: MemberAdminOut,
    onSelectRole: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts from the member's current role. The dialog leaves composition when roleTarget is
    // cleared, so reopening it starts fresh.
    val selected = remember { mutableStateOf(member.role) }
    // Save stays disabled until a different role is picked, so onSelectRole never receives the
    // member's current role.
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
                // A fixed list in this order; any role outside it can be shown by roleLabel but
                // not chosen here.
                for (role in listOf("admin", "lid", "gast")) {
                    // The whole row is clickable, not only the radio button, and both set the same
                    // value.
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
                        // Labels come from roleLabel, so they match the pill text.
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
    // Each action type gets its own title, body, confirm label and icon. All three share the same
    // confirm and dismiss callbacks, so the effect of confirming is decided by the view model.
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

@Composable
private fun CreateMemberDialog(
    onDismiss: () -> Unit,
    onConfirm: (String, String?, String) -> Unit,
) {
    // Per-open state: it is reset whenever the dialog leaves composition and comes back.
    var fullName by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    // New members default to "gast" unless "lid" is picked.
    var role by remember { mutableStateOf("gast") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nieuw lid aanmaken") },
        text = {
            Column {
                // No trimming is applied; the name is passed to onConfirm exactly as typed.
                OutlinedTextField(
                    value = fullName,
                    onValueChange = { fullName = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Volledige naam") },
                    singleLine = true,
                )
                // Optional field; blank input, such as only spaces, becomes null in onConfirm.
                OutlinedTextField(
                    value = nickname,
                    onValueChange = { nickname = it },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    label = { Text("Bijnaam (optioneel)") },
                    singleLine = true,
                )
                // Only "gast" and "lid" can be picked at creation; "admin" is only reachable
                // through the role dialog.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
                    RadioButton(selected = role == "gast", onClick = { role = "gast" })
                    Text("Gast", modifier = Modifier.padding(end = 16.dp))
                    RadioButton(selected = role == "lid", onClick = { role = "lid" })
                    Text("Lid")
                }
            }
        },
        confirmButton = {
            TextButton(
                // A blank second field is passed on as null.
                onClick = { onConfirm(fullName, nickname.takeIf { it.isNotBlank() }, role) },
                enabled = fullName.isNotBlank(),
            ) {
                // The confirm button stays disabled while the name is blank, for example "   ", so
                // onConfirm is never called without a name.
                Text("Aanmaken")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancelling only calls onDismiss; nothing typed is kept.
                Text("Annuleren")
            }
        },
    )
}
