package nl.wellevik.kampvuur.ui.admin

import nl.wellevik.kampvuur.network.dto.PushAudienceDto

/**
 * Compose state for the announcement form; audience stays null until fetched or when fetching
 * fails.
 */
data class AnnouncementUiState(
    val title: String = "",
    val body: String = "",
    val audience: PushAudienceDto? = null,
    val showSendConfirm: Boolean = false,
    val isSending: Boolean = false,
    val sent: Boolean = false,
) {
    /** Minstens een van de twee velden is ingevuld. */
    val hasContent: Boolean get() = title.isNotBlank() || body.isNotBlank()

    /** Beide velden moeten ingevuld zijn. */
    val canSend: Boolean get() = title.isNotBlank() && body.isNotBlank()
}
