/*
 * Picks one of three screens for a private conversation: pairing a new device, the DM setup, or
 * the conversation itself. The setup view model's step chooses between setup and conversation. The
 * local toonNieuwVerzoek flag, set from the setup screen, puts the pairing screen in front of
 * both. Finishing pairing clears that flag and asks setup to refresh its status. Once the step is
 * KLAAR, a conversation view model is built for the other member and any shared attachment queued
 * for that member is handed to it.
 */
package nl.wellevik.kampvuur.ui.gesprekken

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.deel.DeelDoel
import nl.wellevik.kampvuur.deeplink.DeepLinkHandler
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.dm.DmConversationScreen
import nl.wellevik.kampvuur.ui.dm.DmConversationViewModel
import nl.wellevik.kampvuur.ui.dm.DmPairingNewDeviceScreen
import nl.wellevik.kampvuur.ui.dm.DmPairingNewDeviceViewModel
import nl.wellevik.kampvuur.ui.dm.DmSetupScreen
import nl.wellevik.kampvuur.ui.dm.DmSetupStep
import nl.wellevik.kampvuur.ui.dm.DmSetupViewModel

/**
 * Toont direct-bericht-setup wanneer nodig, en het 1:1-gesprek zodra
 * het versleutelkanaal klaar is.
 *
 * Zowel [DmSetupScreen] als het 1:1-gesprek krijgen `onSluiten` mee.
 */
@Composable
internal fun PriveGesprekLaag(
    container: AppContainer,
    eigenMemberId: Int,
    anderMemberId: Int,
    onSluiten: () -> Unit,
) {
    // Het setup-viewmodel bepaalt of het kanaal er is.
    val setupFactory = object : ViewModelProvider.Factory {
        // The factory ignores modelClass and always builds a DmSetupViewModel, so the cast holds
        // only because it is asked for that type alone.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DmSetupViewModel(container.dmRepository, eigenMemberId) as T
    }
    // Created before any early return, so one instance backs the setup screen and the pairing
    // callback; without a key the store reuses it and the factory runs once.
    val setupViewModel: DmSetupViewModel = viewModel(factory = setupFactory)
    val setupState by setupViewModel.uiState.collectAsState()
    var toonNieuwVerzoek by remember { mutableStateOf(false) }

    // Android-terugpijl: sluit eerst een open nieuw-verzoek-scherm terug naar
    // de setup, anders sluit de hele laag.
    BackHandler(enabled = !toonNieuwVerzoek) { onSluiten() }
    // Only one of the two handlers is enabled at a time, so back either leaves pairing or closes
    // the whole layer.
    BackHandler(enabled = toonNieuwVerzoek) { toonNieuwVerzoek = false }

    if (toonNieuwVerzoek) {
        val pairingFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DmPairingNewDeviceViewModel(container.dmRepository) as T
        }
        val pairingViewModel: DmPairingNewDeviceViewModel = viewModel(factory = pairingFactory)
        DmPairingNewDeviceScreen(
            viewModel = pairingViewModel,
            onKlaar = {
                // Na het koppelen de status opnieuw ophalen.
                toonNieuwVerzoek = false
                setupViewModel.refreshStatus()
            },
            onBack = { toonNieuwVerzoek = false },
        )
        // Returning here keeps setup and conversation from being composed under the pairing
        // screen.
        return
    }

    // Every step other than KLAAR keeps the setup screen up.
    if (setupState.step != DmSetupStep.KLAAR) {
        DmSetupScreen(
            viewModel = setupViewModel,
            onStartPairing = { toonNieuwVerzoek = true },
            onBack = onSluiten,
        )
        return
    }

    // Kanaal klaar: toon het 1:1-gesprek. Viewmodel per ander lid.
    val gesprekViewModel: DmConversationViewModel = viewModel(
        key = "dm-conversation-$anderMemberId",
        factory = object : ViewModelProvider.Factory {
            // The key above ties the instance to the other member, so moving from member 3 to
            // member 7 builds a new view model instead of reusing one whose factory captured
            // member 3.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DmConversationViewModel(
                    dmRepository = container.dmRepository,
                    membersRepository = container.membersRepository,
                    inAppNotificationsRepository = container.inAppNotificationsRepository,
                    dmReactionEvents = container.dmReactionEvents,
                    pushNotificationCanceller = container.pushNotificationCanceller,
                    myMemberId = eigenMemberId,
                    otherMemberId = anderMemberId,
                    voorgrond = container.appVoorgrond.actief,
                ) as T
        },
    )
    // Neemt een gedeelde bijlage voor dit 1:1-gesprek over en geeft 'm door
    // aan het gesprek, net als een zelf-gekozen bijlage.
    LaunchedEffect(anderMemberId) {
        // Keyed on anderMemberId, so this runs on entry and again only when the other member
        // changes; a null result means nothing is queued for this conversation.
        container.gedeeldeBijlage.neemVoor(DeelDoel.Prive(anderMemberId))?.let { bijlage ->
            gesprekViewModel.onAttachmentPicked(Uri.parse(bijlage.uri), bijlage.naam)
        }
    }

    // Read during composition because a CompositionLocal cannot be read inside the onLinkTapped
    // callback.
    val context = LocalContext.current
    DmConversationScreen(
        viewModel = gesprekViewModel,
        // Zelfde client als de rest van de app.
        okHttpClient = container.okHttpClient,
        onTerug = onSluiten,
        onLinkTapped = { url ->
            DeepLinkHandler.handleTappedLink(context, container, url)
        },
    )
}
