package nl.wellevik.kampvuur.ui.wifi

import nl.wellevik.kampvuur.network.dto.WifiNetworkDto

/**
 * Starts in the loading state, so the screen shows loading before the first result. A formulier
 * and a qrVoor dialog can both be open at once.
 */
data class WifiNetwerkenUiState(
    val netwerken: List<WifiNetworkDto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,

    // Formulier-staat (nieuw of bewerken) - null = formulier dicht.
    val formulier: WifiFormulier? = null,

    // QR-dialoog voor een opgeslagen netwerk.
    val qrVoor: WifiNetworkDto? = null,
)
