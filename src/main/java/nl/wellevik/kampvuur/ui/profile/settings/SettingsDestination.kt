/*
 * Routes the Instellingen tab between a main settings list and one subscreen at a time, keyed by a
 * nullable SettingsSubscreen kept in remembered state. Null shows the list, whose onOpen callback
 * sets a value. Every subscreen gets an onBack that resets the value to null, so drill-down is
 * only one level deep. An optional starting subscreen is applied once by an effect, which then
 * notifies the caller. Each subscreen takes its repositories or stores from the AppContainer, and
 * some also take the session member.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.ui.admin.MemberAdminDestination
import nl.wellevik.kampvuur.ui.dm.DmSleutelsDestination
import nl.wellevik.kampvuur.ui.profile.ProfileViewModel
import nl.wellevik.kampvuur.ui.wifi.WifiNetwerkenScreen
import nl.wellevik.kampvuur.ui.wifi.WifiNetwerkenViewModel

/**
 * De Instellingen-tab: één **hoofd-Instellingenscherm** met **subschermen**
 * binnenin (drill-down).
 *
 * De geselecteerde subpagina wordt bijgehouden in [remember]-state en start
 * op [initialSubscreen].
 */
@Composable
fun SettingsDestination(
    container: AppContainer,
    member: SessionDto,
    profileViewModel: ProfileViewModel,
    isEditable: Boolean,
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    onOpenWensen: () -> Unit,
    initialSubscreen: SettingsSubscreen? = null,
    onConsumedInitialSubscreen: () -> Unit = {},
) {
    // `current` leeft op dit scherm, dus blijft bewaard terwijl Instellingen
    // openstaat, ook als er een subpagina open is.
    var current by remember { mutableStateOf(initialSubscreen) }

    // Een meegegeven [initialSubscreen] opent die subpagina; daarna melden we
    // hem als verbruikt zodat de volgende hercompositie niet opnieuw navigeert.
    LaunchedEffect(initialSubscreen) {
        // When the caller clears initialSubscreen back to null after the consumed callback, the
        // key change restarts this effect, but this check leaves `current` alone. So the open
        // subpage is not closed by that reset.
        if (initialSubscreen != null) {
            current = initialSubscreen
            onConsumedInitialSubscreen()
        }
    }

    // Systeem-back op het hoofdscherm → uit Instellingen; op een subpagina → terug
    // naar het overzicht.
    BackHandler(enabled = current == null) { onBack() }
    // The two enabled conditions are exact complements, so one handler is active at any moment and
    // their order here does not decide which one runs.
    BackHandler(enabled = current != null) { current = null }
    // Each branch passes `{ current = null }` as onBack. A subscreen's own back action therefore
    // returns to the list and never leaves Instellingen directly.
    when (current) {
        // The list gets the outer onBack unchanged, so its back action leaves settings entirely.
        // onOpen stores whichever subscreen it reports.
        null -> SettingsScreen(
            container = container,
            member = member,
            profileViewModel = profileViewModel,
            isEditable = isEditable,
            onBack = onBack,
            onOpen = { current = it },
            onLoggedOut = onLoggedOut,
            onOpenWensen = onOpenWensen,
        )
        // Passes the same profileViewModel instance that the main list receives, so both screens
        // work on one shared object.
        SettingsSubscreen.NaamEnFoto ->
            NameAndPhotoScreen(profileViewModel, member, onBack = { current = null })
        SettingsSubscreen.ChatKleur ->
            ChatColorScreen(profileViewModel, member, onBack = { current = null })
        SettingsSubscreen.Wachtwoord -> PasswordScreen(
            repository = container.sessionRepository,
            onBack = { current = null },
        )
        SettingsSubscreen.StilleUren ->
            QuietHoursScreen(container.membersRepository, onBack = { current = null })
        SettingsSubscreen.PerKanaal ->
            ChannelNotificationsOverviewScreen(
                container = container,
                member = member,
                onBack = { current = null },
            )
        // Uses the same notificationsRepository as the Sluimeren branch below.
        SettingsSubscreen.OverigeMeldingen ->
            AccountNotificationsScreen(
                notificationsRepository = container.notificationsRepository,
                onBack = { current = null },
            )
        SettingsSubscreen.Sluimeren ->
            AlleSluimerScreen(
                repository = container.notificationsRepository,
                onBack = { current = null },
            )
        SettingsSubscreen.Thema ->
            ThemeScreen(container.themeRepository, onBack = { current = null })
        SettingsSubscreen.Fikkie ->
            FikkieTipsScreen(
                repository = container.fikkieTipsRepository,
                onBack = { current = null },
            )
        SettingsSubscreen.Overvloeien ->
            OvervloeienScreen(container.overvloeiVoorkeur, onBack = { current = null })
        SettingsSubscreen.Locatie -> LocationSharingScreen(
            repository = container.locationRepository,
            controller = container.locationSharingController,
            onBack = { current = null },
        )
        SettingsSubscreen.Luistergeschiedenis ->
            ListeningHistoryScreen(container.membersRepository, onBack = { current = null })
        SettingsSubscreen.Leesbevestigingen ->
            LeesbevestigingenScreen(container.leesbevestigingStore, onBack = { current = null })
        SettingsSubscreen.PersoonlijkeGegevens ->
            PersoonlijkeGegevensScreen(container.membersRepository, onBack = { current = null })
        SettingsSubscreen.WifiNetwerken -> {
            // viewModel() scopes the instance to the current ViewModelStoreOwner, not to this
            // branch. The factory runs only when no instance exists yet, so member.id is captured
            // at first creation and the instance survives closing the subpage.
            val wifiVm: WifiNetwerkenViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    // The cast is unchecked because the factory ignores modelClass and always
                    // builds a WifiNetwerkenViewModel.
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        WifiNetwerkenViewModel(container.wifiApi, member.id) as T
                },
            )
            WifiNetwerkenScreen(vm = wifiVm, onBack = { current = null })
        }
        // Receives the whole container rather than a single repository, unlike most branches
        // above.
        SettingsSubscreen.Beheer ->
            MemberAdminDestination(container, onBack = { current = null })
        // Like Beheer, gets the full container, plus the member id.
        SettingsSubscreen.SleutelsEnApparaten ->
            DmSleutelsDestination(container, member.id, onBack = { current = null })
        SettingsSubscreen.GesprekkenVolgorde ->
            GesprekkenSorteringScreen(container.gesprekkenSorteringStore, onBack = { current = null })
    }
}
