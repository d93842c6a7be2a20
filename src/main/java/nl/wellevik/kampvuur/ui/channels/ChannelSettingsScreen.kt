/*
 * Shows one channel's settings and switches between three views: a loading skeleton or error state
 * before the first load, the settings content, and a full-screen list of the subscribers of one
 * notification kind. All data comes from the view model's `uiState`, and user actions go back to
 * the view model. Two pieces of local state steer the screen: `pickedKey` chooses the subscriber
 * detail view, and `editing` opens the profile edit sheet. Error events from the view model appear
 * as a snackbar. The private helpers draw the channel header, the subscriber strip with its
 * summary sentence, the mute card and the skeleton.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.util.formatClockTime
import nl.wellevik.kampvuur.network.dto.ChannelDto
import nl.wellevik.kampvuur.network.dto.ChannelSluimerDto
import nl.wellevik.kampvuur.network.dto.NotificationAbonneeDto
import nl.wellevik.kampvuur.network.dto.NotificationSoortDto
import nl.wellevik.kampvuur.ui.common.KampvuurChip
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.MemberAvatar
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * The opt-in is needed because the pull-to-refresh state, modifier and indicator used below come
 * from the experimental Material pull-refresh API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChannelSettingsScreen(
    viewModel: ChannelSettingsViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onChannelUpdated: (ChannelDto) -> Unit = { _ -> },
) {
    // Every branch below reads this one collected snapshot, so any change to the view model's
    // state recomposes the whole screen.
    val uiState by viewModel.uiState.collectAsState()
    // Null shows the settings. A kind key, or `ALLE_REACTIES_KEY` for the strip, replaces the
    // screen with that kind's subscriber list. This is plain `remember`, so the choice is lost if
    // the composition is recreated.
    var pickedKey by remember { mutableStateOf<String?>(null) }
    // Three entry points set this to true: the header's edit button, the admin overwrite item and
    // the manager move item. All of them open the same sheet.
    var editing by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Gebeurtenissen van het viewmodel als snackbar tonen.
    LaunchedEffect(viewModel) {
        // The collection is restarted only when the view model instance changes. `showSnackbar`
        // suspends until the snackbar is dismissed, so later events wait until the current one
        // closes.
        viewModel.events.collect { event ->
            if (event is ChannelSettingsEvent.Error) {
                snackbar.showSnackbar(event.message)
            }
        }
    }

    // Gekozen notificatiesoort: detailscherm met de abonnees in plaats van de instellingen.
    pickedKey?.let { key ->
        // The strip's key is no kind of its own; its detail screen gets a kind made for it.
        val soort = uiState.soorten.find { it.key == key }
            ?: NotificationSoortDto(ALLE_REACTIES_KEY, "Alle reacties").takeIf { key == ALLE_REACTIES_KEY }
        // If the key matches no current kind and is not the strip key, `soort` is null. The
        // settings are then drawn even though `pickedKey` is still set.
        if (soort != null) {
            NotificationAbonneesScreen(
                soort = soort,
                leden = uiState.abonnees[key].orEmpty(),
                onBack = { pickedKey = null },
            )
            // Returning early skips the settings scaffold and the edit sheet for as long as the
            // detail view is open.
            return
        }
    }

    // When the name is blank, for example before the first load, the title falls back to a fixed
    // generic label.
    SubScreenScaffold(
        title = if (uiState.channelName.isNotBlank()) "#${uiState.channelName}" else "Kanaalinstellingen",
        onBack = onBack,
        modifier = modifier,
    ) {
        // The spinner follows `isLoading`, and a pull calls the same `onRetry` as the error
        // state's retry button.
        val refreshState = rememberPullRefreshState(
            refreshing = uiState.isLoading,
            onRefresh = { viewModel.onRetry() },
        )
        Box(Modifier.fillMaxSize().pullRefresh(refreshState)) {
            when {
                // The skeleton appears only before anything has loaded. Later reloads keep the
                // content visible and show only the pull indicator.
                uiState.isLoading && !uiState.hasLoaded -> {
                    ChannelSettingsSkeleton(Modifier.fillMaxSize())
                }

                // An error replaces the content only when nothing has loaded yet. With `hasLoaded`
                // true, a non-null error falls through to the content branch.
                uiState.error != null && !uiState.hasLoaded -> {
                    EmptyState(
                        message = uiState.error!!,
                        modifier = Modifier.fillMaxSize(),
                        icon = Icons.Filled.ErrorOutline,
                        onRetry = { viewModel.onRetry() },
                        hint = "De instellingen volgen zodra de verbinding terug is.",
                    )
                }

                else -> {
                    // Beheeracties afhankelijk van de rechten van de gebruiker.
                    val manageItems = buildList {
                        // The admin item opens the same edit sheet as the header's edit button.
                        if (uiState.isAdmin) {
                            add(
                                ChannelManageItem(
                                    "Kanaalprofiel overschrijven…",
                                    Icons.Filled.Translate,
                                ) { editing = true }
                            )
                        }
                        // Voice, privacy and moving are offered only to
                        // managers. The labels follow the current state, so each item toggles the
                        // opposite way.
                        if (uiState.isManager) {
                            // Each label names the action a tap performs: if voice is on now, the
                            // item offers to turn it off.
                            add(
                                ChannelManageItem(
                                    if (uiState.hasVoice) "Voice uitschakelen" else "Voice inschakelen",
                                    Icons.Filled.Headset,
                                ) { viewModel.toggleVoice() }
                            )
                            add(
                                ChannelManageItem(
                                    if (uiState.isPrivate) "Openstellen" else "Besloten maken",
                                    Icons.Filled.Lock,
                                ) { viewModel.togglePrivate() }
                            )
                            // Moving has no screen of its own. It opens the profile sheet, which
                            // carries the channel's `position`.
                            add(
                                ChannelManageItem(
                                    "Verplaatsen naar…",
                                    Icons.Filled.Folder,
                                ) { editing = true }
                            )
                        }
                    }
                    // The padding sits inside the scroll, so it scrolls along with the content.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                    ) {
                        Column {
                            ChannelBlock(
                                name = uiState.channelName,
                                icon = uiState.channelIcon,
                                description = uiState.channelDescription,
                                hasVoice = uiState.hasVoice,
                                memberCount = uiState.memberCount,
                                isPrivate = uiState.isPrivate,
                                creator = uiState.creator,
                                showAction = uiState.isAdmin,
                                onAction = { editing = true },
                            )
                            SectionHeader("Notificaties")
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                                elevation = CardDefaults.cardElevation(0.dp),
                            ) {
                                Column {
                                    // A divider goes before every row except the first, so n kinds
                                    // give n − 1 dividers between them.
                                    uiState.soorten.forEachIndexed { i, soort ->
                                        if (i > 0) {
                                            HorizontalDivider(
                                                color = MaterialTheme.colorScheme.outlineVariant.copy(
                                                    alpha = 0.5f
                                                )
                                            )
                                        }
                                        // `onToggle` passes the wanted new state: true when the
                                        // key is not yet saved, false when it is. `savingKeys`
                                        // marks keys whose change is still pending.
                                        NotificationKruimelRow(
                                            soort = soort,
                                            saved = soort.key in uiState.savedKeys,
                                            saving = soort.key in uiState.savingKeys,
                                            onToggle = { viewModel.onToggle(soort.key, soort.key !in uiState.savedKeys) },
                                            onOpen = { pickedKey = soort.key },
                                        )
                                    }
                                    // The strip for the all-reactions key is always drawn after
                                    // the kind rows, even when `soorten` is empty.
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                                    AbonneeStrip(
                                        leden = uiState.abonnees[ALLE_REACTIES_KEY].orEmpty(),
                                        onClick = { pickedKey = ALLE_REACTIES_KEY },
                                    )
                                }
                            }
                            // The header is always drawn; the card below it appears only when
                            // `sluimer` is non-null.
                            SectionHeader("Sluimer")
                            uiState.sluimer?.let { s ->
                                SluimerCard(
                                    sluimer = s,
                                    saving = uiState.sluimerSaving,
                                    onPick = viewModel::onSluimerPick,
                                    onClick = viewModel::onSluimerClear,
                                )
                            }
                            // The management section is shown only if the user's rights added at
                            // least one item, so a user who is neither admin nor manager sees no
                            // heading.
                            if (manageItems.isNotEmpty()) {
                                SectionHeader("Beheer")
                                ChannelManageMenu(items = manageItems)
                            }
                        }
                        // The host is placed only in the content branch and is aligned to the
                        // bottom of the padded box.
                        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
                    }
                }
            }
            // The indicator is drawn after the content, so it lies on top of the content at the
            // top edge.
            PullRefreshIndicator(
                refreshing = uiState.isLoading,
                state = refreshState,
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }

    // The sheet is composed after the scaffold, on top of it, and its fields are seeded from the
    // current `uiState`. The detail view's early return keeps it from showing there.
    if (editing) {
        ChannelProfileEditSheet(
            description = uiState.channelDescription,
            icon = uiState.channelIcon,
            isAdmin = uiState.isAdmin,
            initialName = uiState.channelName,
            hasVoice = uiState.hasVoice,
            position = uiState.channelPosition,
            saving = uiState.profileSaving,
            onDismiss = { editing = false },
            onSave = { description, icon, name, hasVoice, position ->
                scope.launch {
                    // The save runs in the screen's coroutine scope. It receives the view model,
                    // the edited fields, `onChannelUpdated` and a setter for `editing`.
                    saveChannelProfile(
                        viewModel,
                        description,
                        icon,
                        name,
                        hasVoice,
                        position,
                        onChannelUpdated,
                        { editing = it },
                    )
                }
            },
        )
    }
}

// --- Kanaal-blok (naam/icoon + beschrijving + bewerk-knop) -----------------

@Composable
internal fun ChannelBlock(
    name: String,
    icon: String?,
    description: String?,
    hasVoice: Boolean,
    memberCount: Int,
    isPrivate: Boolean,
    creator: String,
    showAction: Boolean,
    onAction: () -> Unit,
) {
    // The layout is a tinted rounded row: icon on the left, a text column that takes the remaining
    // width, and an optional edit button on the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelIconGlyph(icon, hasVoice, Modifier, 40.dp, 17.sp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // The status line joins its parts with " · ". For a public channel with 5 members it
            // reads "5 leden · gemaakt door " plus the creator; for a private channel with 1
            // member it starts "🔒 besloten · 1 lid · ".
            val status = buildString {
                if (isPrivate) append("🔒 besloten · ")
                append("$memberCount ${if (memberCount == 1) "lid" else "leden"} · ")
                append("gemaakt door $creator")
            }
            Text(
                status,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // A null or blank description is left out rather than drawn as an empty line.
            if (!description.isNullOrBlank()) {
                Text(
                    description,
                    modifier = Modifier.padding(top = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // `showAction` receives `isAdmin`, so only admins get the edit button.
        if (showAction) {
            IconButton(onClick = onAction) {
                Icon(Icons.Filled.Edit, "Kanaal bewerken")
            }
        }
    }
}

// --- Abonnee-strip ----------------------------------------------------------

@Composable
internal fun AbonneeStrip(leden: List<NotificationAbonneeDto>, onClick: () -> Unit) {
    // The whole row stays clickable even with no subscribers. In that case a tap opens a detail
    // view that shows only the "niemand" message.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no subscribers, no avatars are drawn; the summary text and the arrow make up the
        // row.
        if (leden.isNotEmpty()) {
            Row(
                Modifier.padding(end = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Overlappende avatars, hooguit drie.
                leden.take(3).forEachIndexed { i, a ->
                    MemberAvatar(
                        a.avatarUrl,
                        a.name,
                        21.dp,
                        Modifier
                            .offset(x = (-6).dp * i)
                            .border(1.5.dp, MaterialTheme.colorScheme.surface, CircleShape),
                    )
                }
            }
        }
        Text(
            abonneeSummary(leden),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The arrow appears only when the row leads to a non-empty list.
        if (leden.isNotEmpty()) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * `sortedByDescending` on a Boolean puts true first, and the sort is stable, so the user comes
 * first as "Jij" and the others keep their order. With members A and B plus the user it gives
 * "Jij, A en B krijgen dit"; with five members it gives "Jij, A en 3 anderen krijgen dit".
 */
private fun abonneeSummary(leden: List<NotificationAbonneeDto>): String {
    if (leden.isEmpty()) return "Niemand heeft dit aan staan"
    // "Jij" eerst; vanaf vier namen alleen de eerste twee plus het aantal anderen.
    val namen = leden
        .sortedByDescending { it.isMij }
        .map { if (it.isMij) "Jij" else it.name }
    return when (namen.size) {
        1 -> "${namen[0]} krijgt dit"
        // For two or three names, all but the last are joined with commas and the last follows
        // "en", so ["A", "B"] gives "A en B krijgen dit".
        2, 3 -> "${namen.dropLast(1).joinToString(", ")} en ${namen.last()} krijgen dit"
        else -> "${namen[0]}, ${namen[1]} en ${namen.size - 2} anderen krijgen dit"
    }
}

// --- Per-notificatiesoort detailscherm (alle abonnees) ----------------------

@Composable
private fun NotificationAbonneesScreen(
    soort: NotificationSoortDto,
    leden: List<NotificationAbonneeDto>,
    onBack: () -> Unit,
) {
    // The title is the kind's label; for the strip it is the label created for it in
    // `ChannelSettingsScreen`.
    SubScreenScaffold(title = soort.label, onBack = onBack) {
        if (leden.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Niemand heeft dit aan staan", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // `memberId` is used as the lazy-list key, so it must be unique within `leden`;
                // Compose rejects duplicate keys in one lazy list.
                items(leden, key = { it.memberId }) { a ->
                    NotificationAbonneeRow(a = a, isFirst = a == leden.first())
                    // Dividers go between rows only, not after the last one.
                    if (a != leden.last()) {
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                    }
                }
            }
        }
    }
}

// --- Sluimer card (stil-status + opties) -----------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SluimerCard(
    sluimer: ChannelSluimerDto,
    saving: Boolean,
    onPick: (Int) -> Unit,
    /** Actie van de knop naast de stil-status. */
    onClick: () -> Unit,
) {
    // The card has two modes: while the channel is muted (`tot` set) it shows the end time and one
    // button, and otherwise it shows the duration chips.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f))
            .padding(horizontal = 13.dp, vertical = 13.dp),
    ) {
        val tot = sluimer.tot
        // `tot` is read into a local so the null check smart-casts it for `formatClockTime`.
        if (tot != null) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Icon(
                    Icons.Filled.NotificationsOff,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = "Stil tot ${formatClockTime(tot)}",
                    modifier = Modifier.weight(1f).padding(start = 10.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // While saving, the button is disabled, so a second tap cannot start another
                // request before the first ends.
                TextButton(onClick = onClick, enabled = !saving) {
                    Text("Aan zetten")
                }
            }
        } else {
            Text(
                "Even niets van dit kanaal horen",
                modifier = Modifier.padding(bottom = 10.dp),
                style = MaterialTheme.typography.bodyLarge,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip passes its option's `uren` to `onPick`. While saving, taps are ignored
                // rather than the chip being disabled, and no chip is ever drawn as selected.
                sluimer.opties.forEach { optie ->
                    KampvuurChip(label = optie.label, selected = false, onClick = {
                        if (!saving) onPick(optie.uren)
                    })
                }
            }
        }
    }
}

// --- Skelet (laden) ---------------------------------------------------------

@Composable
private fun ChannelSettingsSkeleton(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        // A fixed six placeholder rows stand in for the content, however many items the loaded
        // screen will show.
        repeat(6) {
            SkeletonBlock(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(vertical = 8.dp)
            )
        }
        MascotLoadingHint(modifier = Modifier.padding(top = 16.dp))
    }
}
