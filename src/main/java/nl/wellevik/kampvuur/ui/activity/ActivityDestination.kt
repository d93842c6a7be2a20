/*
 * Builds an ActivityViewModel from the app container's activity repository, unread controller and
 * the `actief` value of `appVoorgrond`, then shows ActivityScreen inside a sub-screen titled
 * "Activiteit" with a back action.
 */
package nl.wellevik.kampvuur.ui.activity

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.data.activity.ActivityTarget
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Compositie-root voor Activiteit: bouwt `ActivityViewModel` via [AppContainer]
 * en toont het activiteitenscherm in een sub-scherm.
 */
@Composable
fun ActivityDestination(
    container: AppContainer,
    onBack: () -> Unit,
    onMemberClick: (Int, String) -> Unit,
    onTargetClick: (ActivityTarget) -> Unit,
) {
    // The factory only runs when the current ViewModelStoreOwner has no ActivityViewModel yet, so
    // the same instance is reused across recompositions and configuration changes.
    val vm = viewModel<ActivityViewModel>(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ActivityViewModel(
                    repository = container.activityRepository,
                    unreadController = container.activityUnreadController,
                    appForeground = container.appVoorgrond.actief,
                ) as T
        },
    )
    // The member and target callbacks are passed through unchanged, so navigation stays with the
    // caller.
    SubScreenScaffold(title = "Activiteit", onBack = onBack) {
        ActivityScreen(
            viewModel = vm,
            onMemberClick = onMemberClick,
            onTargetClick = onTargetClick,
        )
    }
}
