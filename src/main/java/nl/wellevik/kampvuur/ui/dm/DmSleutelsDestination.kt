/*
 * Shows one of three views for direct-message keys: an open pairing overlay, the setup flow, or
 * the finished overview. The local coupling state picks the overlay, and the setup view model's
 * step picks between setup and overview. The overlay check runs first and returns early, so only
 * one view is composed at a time. The setup view model is created before that check, so it exists
 * the whole time the destination is shown.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import nl.wellevik.kampvuur.di.AppContainer
import nl.wellevik.kampvuur.ui.common.SubScreenScaffold

/**
 * Bestemming voor de privéberichten-sleutels en apparaten. Zolang de opzet niet [DmSetupStep.KLAAR] is,
 * wordt de opzet-flow ([DmSetupScreen]) getoond; daarna een overzicht met de mogelijkheid een nieuw
 * apparaat te koppelen via een QR-code. Het koppelen zelf gebeurt in overlays boven dit scherm.
 */
@Composable
fun DmSleutelsDestination(
    container: AppContainer,
    currentMemberId: Int,
    onBack: () -> Unit,
) {
    val setupViewModel: DmSetupViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a DmSetupViewModel. The cast holds
            // because this call site asks for exactly that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DmSetupViewModel(container.dmRepository, currentMemberId) as T
        },
    )
    // Each new uiState value recomposes this function, and its step field drives the second when.
    val setupState by setupViewModel.uiState.collectAsState()

    // De geopende koppel-overlay, of null als er geen open is.
    var coupling by remember { mutableStateOf<KoppelOverlay?>(null) }

    // De hardware-terugknop sluit eerst een geopende overlay.
    BackHandler(enabled = coupling != null) { coupling = null }

    // An open overlay takes precedence over both the setup flow and the overview.
    when (coupling) {
        KoppelOverlay.NIEUW_APPARAAT -> {
            // This view model is requested only when this branch is composed, so it is not created
            // until the overlay is first opened.
            val pairingNewDeviceViewModel: DmPairingNewDeviceViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        DmPairingNewDeviceViewModel(container.dmRepository) as T
                },
            )
            // Na het koppelen wordt de opzet-status opnieuw opgehaald.
            DmPairingNewDeviceScreen(
                viewModel = pairingNewDeviceViewModel,
                onKlaar = { coupling = null; setupViewModel.refreshStatus() },
                onBack = { coupling = null },
            )
            // Returning here keeps the setup screen or overview from being composed underneath the
            // overlay.
            return
        }
        KoppelOverlay.SCANNEN -> {
            val pairingScanViewModel: DmPairingScanViewModel = viewModel(
                factory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        DmPairingScanViewModel(container.dmRepository) as T
                },
            )
            // Unlike the new-device overlay, finishing here only closes the overlay without
            // refreshing the setup status. This overlay is opened only from the overview, where
            // the step is already KLAAR.
            DmPairingScanScreen(
                viewModel = pairingScanViewModel,
                onBack = { coupling = null },
                onKlaar = { coupling = null },
            )
            return
        }
        // With no overlay open, control falls through to the step-based view below.
        null -> Unit
    }

    when (setupState.step) {
        DmSetupStep.KLAAR -> SubScreenScaffold(title = "Sleutels en apparaten", onBack = onBack) {
            Column(Modifier.padding(20.dp)) {
                Text(
                    "Privéberichten staan aan op dit apparaat.",
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    "Je berichten worden op je eigen apparaat versleuteld; de server bewaart en " +
                        "bezorgt ze, meer niet. Een nieuw apparaat koppel je door hier de QR-code " +
                        "van dat apparaat te scannen.",
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Setting coupling triggers a recomposition, and the first when then shows the
                // scan overlay instead of this overview.
                OutlinedButton(
                    onClick = { coupling = KoppelOverlay.SCANNEN },
                    modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
                ) {
                    Text("Apparaat koppelen met QR-code")
                }
            }
        }
        // Zolang de opzet niet klaar is, wordt de opzet-flow getoond.
        else -> DmSetupScreen(
            viewModel = setupViewModel,
            onStartPairing = { coupling = KoppelOverlay.NIEUW_APPARAAT },
            onBack = onBack,
        )
    }
}
