/*
 * Builds a GameLibraryViewModel from the container's game repository and foreground flag, then
 * shows GameLibraryScreen inside a sub-screen scaffold titled "Spellen" with a back action.
 */
package nl.wellevik.kampvuur.ui.gamelibrary

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun GameLibraryDestination(
    container: AppContainer,
    currentMemberId: Int,
    onBack: () -> Unit,
) {
    // viewModel() calls this factory only when no instance exists yet for the current owner, so
    // recomposition reuses the same view model and does not restart its polling.
    val viewModel = viewModel<GameLibraryViewModel>(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory ignores modelClass and always returns a
            // GameLibraryViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                GameLibraryViewModel(
                    container.gameLibraryRepository,
                    container.appVoorgrond.actief,
                ) as T
        },
    )

    SubScreenScaffold(
        title = "Spellen",
        onBack = onBack,
        content = { GameLibraryScreen(viewModel = viewModel, currentMemberId = currentMemberId) },
    )
}
