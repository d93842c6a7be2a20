package nl.wellevik.kampvuur.ui.dm

/**
 * Toestand van het instelscherm voor de DM-kluis.
 */
data class DmSetupUiState(
    val step: DmSetupStep = DmSetupStep.LADEN,
    /** Er bestaat al een kluis op de server. */
    val heeftKluisOpServer: Boolean = false,
    /** De te tonen herstelcode, of null als er geen getoond wordt. */
    val recoveryCodeDisplay: String? = null,
    val heeftCodeOpgeslagenAangevinkt: Boolean = false,
    val bevestigingsinvoer: String = "",
    val bevestigingsfout: Boolean = false,
    val herstelcodeInvoer: String = "",
    val bezig: Boolean = false,
    val fout: String? = null,
)
