/*
 * Builds the bots admin screen: it gets a BotsViewModel wired to the container's repositories and
 * foreground flow, then renders BotsScreen inside a titled scaffold with a back action.
 */
package nl.wellevik.kampvuur.ui.admin.bots

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun BotsDestination(
    container: AppContainer,
    isOnline: Boolean,
    onBack: () -> Unit,
    onForbidden: () -> Unit,
) {
    val vm: BotsViewModel =
        viewModel(
            factory =
                object : ViewModelProvider.Factory {
                    // The factory ignores modelClass and always returns a BotsViewModel, hence the
                    // unchecked cast; viewModel() calls it only when no instance exists for the
                    // current owner, so recomposition reuses the same ViewModel.
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        BotsViewModel(
                            container.botsRepository,
                            container.channelRepository,
                            container.sessionRepository,
                            container.appVoorgrond.actief,
                        ) as T
                },
        )
    SubScreenScaffold(title = "Bots", onBack = onBack) {
        BotsScreen(vm, isOnline, onForbidden)
    }
}
