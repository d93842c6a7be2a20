/*
 * Shows the settings for each kind of account notification and lets the user switch each one,
 * reading everything from a view model built over the given repository. The screen follows the
 * view model's state flow and shows one of four things: a loading skeleton, an error panel with
 * retry, an empty message, or a card of rows. One-off error events come through a separate flow
 * and appear in a snackbar. Each toggle goes back to the view model with the kind's key and the
 * new value.
 */
package nl.wellevik.kampvuur.ui.profile.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import nl.wellevik.kampvuur.R
import nl.wellevik.kampvuur.data.notifications.NotificationsRepository
import nl.wellevik.kampvuur.ui.common.MascotErrorState
import nl.wellevik.kampvuur.ui.common.MascotLoadingHint
import nl.wellevik.kampvuur.ui.common.NotificationSoortRow
import nl.wellevik.kampvuur.ui.common.SkeletonBlock
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

@Composable
fun AccountNotificationsScreen(
    notificationsRepository: NotificationsRepository,
    onBack: () -> Unit
) {
    // viewModel() only uses the factory when no instance exists yet for this owner, so later
    // recompositions reuse the first view model and its first repository.
    val vm: AccountNotificationsViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds this one type, so the cast to T
            // cannot be checked.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AccountNotificationsViewModel(notificationsRepository) as T
        }
    )
    val state by vm.uiState.collectAsState()
    // Remembered so the event collector and the SnackbarHost below use the same host across
    // recompositions.
    val snackbar = remember { SnackbarHostState() }

    // Keyed on Unit, so this runs once while the screen is shown. showSnackbar suspends until the
    // message is dismissed, so later events queue behind it.
    LaunchedEffect(Unit) {
        vm.events.collect { e ->
            when (e) {
                is AccountNotificationsEvent.Error -> snackbar.showSnackbar(e.message)
            }
        }
    }

    SubScreenScaffold(title = "Overige meldingen", onBack = onBack) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The checks run in order: loading wins over error, and error wins over empty. For
            // example, isLoading true with error set still shows the skeleton.
            when {
                state.isLoading -> AccountNotificationsSkeleton()
                state.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val pool = stringArrayResource(R.array.mascot_error_pool)
                    // remember keeps one random message while the error panel stays shown, so
                    // recomposing does not swap the text.
                    MascotErrorState(message = remember { pool.random() }, onRetry = vm::onRetry)
                }
                state.soorten.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Niets in te stellen", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> LazyColumn(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    item {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(
                                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                                )
                        ) {
                            state.soorten.forEachIndexed { index, soort ->
                                val kanaalState = state.voorkeuren[soort.key] ?: soort.standaard
                                NotificationSoortRow(
                                    soort,
                                    kanaalState,
                                    soort.key in state.savingKeys,
                                    { c -> vm.onToggle(soort.key, c) }
                                )
                                // Dividers go only between rows, so three kinds draw two dividers.
                                if (index != state.soorten.lastIndex) {
                                    HorizontalDivider()
                                }
                            }
                        }
                    }
                }
            }
            // Placed after the content in the same Box, so it draws over it at the bottom edge.
            SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Placeholder shown while loading: three bars, then the mascot hint below them.
 */
@Composable
private fun AccountNotificationsSkeleton(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        repeat(3) {
            // The vertical padding sits inside the fixed 48dp height, so each bar takes 48dp in
            // total.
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
