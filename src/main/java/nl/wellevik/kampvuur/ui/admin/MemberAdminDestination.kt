/*
 * Switches the admin area between a member list and two subscreens, announcements and bots, using
 * a nullable local state value to choose which one is shown. Each subscreen's back action clears
 * that value to return to the list. A forbidden result from any screen calls the outer back
 * handler instead.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.admin.bots.BotsDestination
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun MemberAdminDestination(container: AppContainer, onBack: () -> Unit) {
    val isOnline by container.connectivityObserver.isOnline().collectAsState()
    // Held with remember, not saved state, so a configuration change returns to the list.
    var subscreen by remember { mutableStateOf<AdminSubscreen?>(null) }

    // The factory runs only when no view model of this type exists in the current owner, so
    // container values are read once, at first creation.
    val adminVm: MemberAdminViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MemberAdminViewModel(container.membersRepository, container.sessionRepository, container.appVoorgrond.actief) as T
    })

    when (subscreen) {
        null -> SubScreenScaffold("Beheer", onBack) {
            MemberAdminScreen(
                viewModel = adminVm,
                online = isOnline,
                onOpenAnnouncement = { subscreen = AdminSubscreen.Announcement },
                onOpenBots = { subscreen = AdminSubscreen.Bots },
                onForbidden = onBack,
            )
        }
        AdminSubscreen.Announcement -> {
            // First created when this branch composes, then kept by the same owner afterwards.
            val vm: AnnouncementViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AnnouncementViewModel(container.pushRepository, container.sessionRepository) as T
            })
            // onForbidden leaves admin entirely instead of returning to the list.
            AnnouncementComposeScreen(vm, isOnline, onBack = { subscreen = null }, onForbidden = onBack)
        }
        AdminSubscreen.Bots -> {
            BotsDestination(container, isOnline, onBack = { subscreen = null }, onForbidden = onBack)
        }
    }
}
