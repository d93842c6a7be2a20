package nl.wellevik.kampvuur.ui.admin.bots

import nl.wellevik.kampvuur.network.dto.BotOut
import nl.wellevik.kampvuur.network.dto.BotRechtDto
import nl.wellevik.kampvuur.network.dto.ChannelDto

/**
 * loading starts true so the first frame shows loading rather than empty lists.
 */
data class BotsUiState(
    val loading: Boolean = true,
    val bots: List<BotOut> = emptyList(),
    val channels: List<ChannelDto> = emptyList(),
    val rechten: List<BotRechtDto> = emptyList(),
    val tokenReveal: BotTokenReveal? = null,
    val pendingAction: PendingBotAction? = null,
    val errorMessage: String? = null,
)
