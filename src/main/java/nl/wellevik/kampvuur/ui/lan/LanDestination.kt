/*
 * Shows one LAN screen at a time, chosen from flags remembered in this composition, and falls back
 * to the hub when no flag is set. The `when` checks the flags in a fixed order, so the first one
 * set wins. Each branch registers its own back handler that clears its flag, and builds its
 * ViewModel through an inline factory fed from the container. The hub's callbacks set the flags.
 * An incoming initialQuoteId opens the quote book directly and is then reported back as consumed.
 */
package nl.wellevik.kampvuur.ui.lan

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.network.dto.LanPartyDto
import nl.wellevik.kampvuur.ui.common.DestinationSurface
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold
import nl.wellevik.kampvuur.ui.gamelibrary.GameLibraryDestination

@Composable
fun LanDestination(
    container: AppContainer,
    currentMemberId: Int,
    currentMemberRole: String,
    onBack: () -> Unit,
    initialQuoteId: Int? = null,
    onInitialQuoteConsumed: () -> Unit = {}
) {
    // Collected once here and passed down to the fragments, queue and hub screens.
    val isOnline by container.connectivityObserver.isOnline().collectAsState()
    var showQueue by remember { mutableStateOf(false) }
    var showQuoteboek by remember { mutableStateOf(false) }
    // Holds the whole party rather than a boolean, because the practical screen needs that party's
    // id.
    var practicalParty by remember { mutableStateOf<LanPartyDto?>(null) }
    var showGameLibrary by remember { mutableStateOf(false) }
    var showFragments by remember { mutableStateOf(false) }
    // Eén quote (via initialQuoteId) of het hele boek vanuit de hub (null).
    // Reset naar null wanneer het boek wordt afgesloten.
    var quoteboekQuoteId by remember { mutableStateOf<Int?>(null) }
    // Keyed on initialQuoteId, so it runs again only when the value changes. If the caller passes
    // the same non-null id again, the quote book does not reopen.
    LaunchedEffect(initialQuoteId) {
        if (initialQuoteId != null) {
            quoteboekQuoteId = initialQuoteId
            showQuoteboek = true
            onInitialQuoteConsumed()
        }
    }

    when {
        // Order matters. If showQueue is open and an initialQuoteId then sets showQuoteboek, the
        // queue branch still wins. The quote book only appears once the queue is closed.
        showGameLibrary -> {
            // The handler exists only while this branch is composed, so system back closes this
            // sub-screen instead of leaving the whole destination.
            BackHandler { showGameLibrary = false }
            GameLibraryDestination(
                container = container,
                currentMemberId = currentMemberId,
                onBack = { showGameLibrary = false }
            )
        }

        showFragments -> {
            BackHandler { showFragments = false }
            // Without a key the ViewModel is stored per class in the current owner. Reopening the
            // fragments reuses the same instance, and the factory runs only on first creation.
            val fragmentsViewModel: LanFragmentsViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        LanFragmentsViewModel(
                            container.lanRepository,
                            container.appVoorgrond.actief
                        ) as T
                }
            )
            SubScreenScaffold(title = "LAN-fragmenten", onBack = { showFragments = false }) {
                LanFragmentsScreen(viewModel = fragmentsViewModel, isOnline = isOnline)
            }
        }

        practicalParty != null -> {
            BackHandler { practicalParty = null }
            // Delegated state cannot be smart-cast, hence the assertion. The `when` condition has
            // just checked that it is non-null.
            val party = practicalParty!!
            // The party id in the key gives each party its own ViewModel. Otherwise the first
            // party's instance, with its id, would be reused for every later party.
            val practicalViewModel: LanPracticalViewModel = viewModel(
                key = "lan-practical-${party.id}",
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        LanPracticalViewModel(
                            container.lanRepository,
                            party.id,
                            container.appVoorgrond.actief
                        ) as T
                }
            )
            SubScreenScaffold(title = "Praktisch", onBack = { practicalParty = null }) {
                LanPracticalScreen(viewModel = practicalViewModel)
            }
        }

        showQueue -> {
            BackHandler { showQueue = false }
            val queueViewModel: LanQueueViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        LanQueueViewModel(
                            container.lanRepository,
                            container.trackRepository,
                            container.youtubeSearchPolicy,
                            currentMemberId,
                            isGuest = currentMemberRole == "gast",
                            voorgrond = container.appVoorgrond.actief
                        ) as T
                }
            )
            DestinationSurface {
                LanQueueScreen(
                    viewModel = queueViewModel,
                    isOnline = isOnline,
                    onBack = { showQueue = false }
                )
            }
        }

        showQuoteboek -> {
            BackHandler {
                showQuoteboek = false
                // Clearing the id means the next opening from the hub uses the full-book key
                // instead of the last single quote.
                quoteboekQuoteId = null
            }
            // The id is captured into a local so the key and the factory both see the same value.
            val spotId = quoteboekQuoteId
            val quoteboekViewModel: QuoteboekViewModel = viewModel(
                key = "quoteboek-${spotId ?: "alles"}",
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        QuoteboekViewModel(
                            container.lanRepository,
                            currentMemberRole = currentMemberRole,
                            initialQuoteId = spotId
                        ) as T
                }
            )
            DestinationSurface {
                QuoteboekScreen(
                    viewModel = quoteboekViewModel,
                    onBack = {
                        showQuoteboek = false
                        quoteboekQuoteId = null
                    }
                )
            }
        }

        else -> {
            // Only in the hub does back leave the LAN destination altogether.
            BackHandler { onBack() }
            val hubViewModel: LanHubViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        LanHubViewModel(
                            container.lanRepository,
                            container.gameLibraryRepository,
                            container.navStateRepository,
                            currentMemberId,
                            currentMemberRole = currentMemberRole,
                            voorgrond = container.appVoorgrond.actief,
                            lanEvents = container.lanEvents
                        ) as T
                }
            )
            DestinationSurface {
                LanHubScreen(
                    viewModel = hubViewModel,
                    isOnline = isOnline,
                    onOpenQueue = {
                        showQueue = true
                        // Huidige wachtrijlengte als gezien opslaan.
                        container.navStateRepository.setLanQueueSeenCount(
                            hubViewModel.uiState.value.queueCount
                        )
                    },
                    onOpenGames = { showGameLibrary = true },
                    onOpenFragments = { showFragments = true },
                    onOpenPractical = {
                        hubViewModel.uiState.value.party?.let { practicalParty = it }
                    },
                    onOpenQuoteboek = { showQuoteboek = true }
                )
            }
        }
    }
}
