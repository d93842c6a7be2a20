package nl.wellevik.kampvuur.ui.wensen

import nl.wellevik.kampvuur.network.dto.WensKeuzesOut

/**
 * Defaults describe a fresh form: a bug report for Android, with no vote or attachments.
 */
data class WensenCreateUiState(
    val keuzes: WensKeuzesOut? = null,
    val soort: String = "bug",
    val titel: String = "",
    val omschrijving: String = "",
    val ernst: String? = null,
    val onderdeel: String? = null,
    val platforms: Set<String> = setOf("android"),
    // Stem die meteen bij het aanmaken wordt uitgebracht.
    val stem: Int? = null,
    val isSubmitting: Boolean = false,
    // Bijlages die de deelnemer heeft gekozen.
    val bijlagen: List<WensBijlageKeuze> = emptyList(),
    // Hoeveelste van `bijlagen` er wordt geüpload, en dat stuk z'n voortgang —
    // alleen tijdens het uploaden gevuld.
    val bijlageIndex: Int? = null,
    val bijlageVoortgang: Float? = null,
) {
    /**
     * Blank text or a running submit blocks sending, which prevents double submits.
     */
    val kanVersturen: Boolean
        get() = titel.isNotBlank() && omschrijving.isNotBlank() && !isSubmitting

    /**
     * Only typed text or chosen attachments count; changed kind, platforms or vote do not.
     */
    fun isDirty(): Boolean =
        titel.isNotBlank() || omschrijving.isNotBlank() || bijlagen.isNotEmpty()

    /**
     * The index is set only during uploading, so null means no upload is running.
     */
    val isBijlagenBezig: Boolean get() = bijlageIndex != null
}
