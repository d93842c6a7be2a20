package nl.wellevik.kampvuur.ui.chat

import nl.wellevik.kampvuur.network.dto.BotProfileDto

/** UI-staat voor het botprofiel-scherm. */
data class BotProfileUiState(
    val isLoading: Boolean = true,
    val data: BotProfileDto? = null,
    val error: String? = null,
)
