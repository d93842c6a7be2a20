package nl.wellevik.kampvuur.ui.dm

/**
 * UI-state van het scan-scherm (de bestaande-apparaat kant).
 */
data class DmPairingScanUiState(
    val step: DmPairingScanStep = DmPairingScanStep.SCANNEN,
    val bevestigingscode: String? = null,
    val fout: String? = null,
)
