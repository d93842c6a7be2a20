package nl.wellevik.kampvuur.ui.profile.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatRelativeTime
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.common.InlineNotice
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.profile.ProfileViewModel

/**
 * Het instellingenoverzicht: groepen rijen die elk een subpagina openen ([onOpen]), de meldingen-
 * groep met de push-schakelaar, beheer voor beheerders, wensen, uitloggen en overal uitloggen
 * (via [profileViewModel], dat ook de melding daarvan geeft). Zonder verbinding
 * ([isEditable] false) staan de schakelaars die de server nodig hebben uit.
 */
@Composable
internal fun SettingsScreen(
    container: AppContainer,
    member: SessionDto,
    profileViewModel: ProfileViewModel,
    isEditable: Boolean,
    onBack: () -> Unit,
    onOpen: (SettingsSubscreen) -> Unit,
    onLoggedOut: () -> Unit,
    onOpenWensen: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val notificationsEnabled = remember { mutableStateOf(NotificationManagerCompat.from(context).areNotificationsEnabled()) }
    val quietHoursSummary = remember { mutableStateOf<String?>(null) }
    val mutedChannels = remember { mutableStateOf<Int?>(null) }
    val alleSluimerSummary = remember { mutableStateOf<String?>(null) }
    val counterEnabled = remember { mutableStateOf(true) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        notificationsEnabled.value = granted
    }
    val notificationSettingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        notificationsEnabled.value = NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    LaunchedEffect(Unit) {
        (container.membersRepository.getQuietHours() as? ApiResult.Success)?.value?.let { q ->
            quietHoursSummary.value = if (q.enabled) "${q.startsAt.orEmpty()}–${q.endsAt.orEmpty()}" else "uit"
        }
        (container.notificationsRepository.getAlleSluimer() as? ApiResult.Success)?.value?.let { s ->
            alleSluimerSummary.value = s.tot?.let { "tot ${formatRelativeTime(it)}" }
            mutedChannels.value = s.kanalen.size.takeIf { it > 0 }
        }
        (container.activityRepository.getUnread() as? ApiResult.Success)?.value?.let { counterEnabled.value = it.counterEnabled }
    }

    val (melding, wis) = profielMelding(profileViewModel)
    val gast = member.role == "gast" || member.isLanAccount
    SubScreenScaffold("Instellingen", onBack, terugKnop = { val terug = remember(onBack) { SettingsBackButton(onBack) }; terug() }) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SettingsGroup("Jij") {
                with(SettingsMemberGroup(member, onOpen)) { invoke() }
                SettingsRowDivider()
                SettingsPushRow("Persoonlijke gegevens", { onOpen(SettingsSubscreen.PersoonlijkeGegevens) })
            }
            SettingsGroup("Meldingen") {
                with(
                    SettingsNotificationsContent(
                        launcher, notificationSettingsLauncher, context, onOpen, scope, container, isEditable,
                        notificationsEnabled, quietHoursSummary, mutedChannels, alleSluimerSummary, counterEnabled,
                    ),
                ) { invoke() }
            }
            SettingsGroup("Muziek") {
                SettingsPushRow("Nummers laten overvloeien", { onOpen(SettingsSubscreen.Overvloeien) })
                SettingsRowDivider()
                SettingsPushRow("Luistergeschiedenis", { onOpen(SettingsSubscreen.Luistergeschiedenis) })
            }
            SettingsGroup("Privacy") {
                SettingsPushRow("Leesbevestigingen", { onOpen(SettingsSubscreen.Leesbevestigingen) })
                SettingsRowDivider()
                SettingsPushRow("Locatie delen", { onOpen(SettingsSubscreen.Locatie) })
            }
            SettingsGroup("App") {
                SettingsPushRow("Thema", { onOpen(SettingsSubscreen.Thema) })
                SettingsRowDivider()
                SettingsPushRow("Fikkie", { onOpen(SettingsSubscreen.Fikkie) })
                SettingsRowDivider()
                SettingsPushRow("Wifi-netwerken", { onOpen(SettingsSubscreen.WifiNetwerken) })
            }
            if (member.role == "admin") {
                SettingsGroup("Beheer") { SettingsPushRow("Leden, aankondigingen en bots", { onOpen(SettingsSubscreen.Beheer) }) }
            }
            InlineNotice(melding, wis)
            SettingsGroup {
                if (!gast) {
                    SettingsPushRow("Een wens doen", onOpenWensen)
                    SettingsRowDivider()
                }
                SettingsPushRow("Uitloggen", onLoggedOut)
                SettingsRowDivider()
                SettingsPushRow("Overal uitloggen", profileViewModel::onLogoutEverywhere)
            }
        }
    }
}
