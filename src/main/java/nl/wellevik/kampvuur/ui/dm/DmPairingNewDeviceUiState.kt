package nl.wellevik.kampvuur.ui.dm

/** UI-staat van het nieuwe-device-pad. */
data class DmPairingNewDeviceUiState(
    val step: DmPairingNewDeviceStep = DmPairingNewDeviceStep.STARTEN,
    val qrPayload: String? = null,
    val resterendeSeconden: Int = 120,
    val bevestigingscode: String? = null,
    val bezig: Boolean = false,
    val fout: String? = null,
)
