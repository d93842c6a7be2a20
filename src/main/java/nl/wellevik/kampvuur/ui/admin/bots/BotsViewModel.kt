/*
 * Drives the bot admin screen through one BotsUiState flow and a separate one-shot event channel.
 * The first load and periodic loads fetch bots, channels and rights. User actions call
 * BotsRepository and patch the bot list from each response instead of reloading. Delete and rotate
 * go through a request/confirm step via pendingAction. New tokens sit in tokenReveal until
 * dismissed. Failures become Forbidden or Error events, with a session refresh on 403.
 */
package nl.wellevik.kampvuur.ui.admin.bots

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.bots.BotsRepository
import nl.wellevik.kampvuur.data.channel.ChannelRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.BotOut

private const val POLL_INTERVAL_MS = 30_000L

/** ViewModel voor bot-beheer. */
class BotsViewModel(
    private val botsRepository: BotsRepository,
    private val channelRepository: ChannelRepository,
    private val sessionRepository: SessionRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BotsUiState())
    val uiState: StateFlow<BotsUiState> = _uiState.asStateFlow()

    /**
     * A buffered channel keeps events sent while no collector is active; receiveAsFlow hands each
     * event to a single collector, so it is consumed once.
     */
    private val _events = Channel<BotsEvent>(Channel.BUFFERED)
    val events: Flow<BotsEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // load() launches its own coroutine and returns at once, so polling starts without
            // waiting for the first load; polled loads pass silent, so non-403 failures leave the
            // screen untouched.
            load()
            pollZolangVoorgrond(voorgrond, 30_000L) { load(silent = true) }
        }
    }

    /** Herlaadt bots, kanalen en rechten. */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            if (!silent) _uiState.value = _uiState.value.copy(loading = true)
            val botsResult = botsRepository.getBots()
            val channelsResult = channelRepository.getChannels()
            // Channel and rights failures become empty lists; only the bots result decides
            // success, and on its failure none of the three lists is replaced.
            val channels = (channelsResult as? ApiResult.Success)?.value.orEmpty()
            val rechten = (botsRepository.getRechten() as? ApiResult.Success)?.value.orEmpty()

            when (botsResult) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    loading = false,
                    bots = botsResult.value,
                    channels = channels,
                    rechten = rechten,
                )
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(loading = false)
                    when {
                        // A 403 is reported even on silent loads, so polling also signals a lost
                        // admin session; other failures set errorMessage only for non-silent
                        // loads.
                        botsResult.statusCode == 403 ->
                            reportFailure(botsResult, "Kon bots niet laden")
                        !silent ->
                            _uiState.value = _uiState.value.copy(
                                errorMessage = botsResult.detail ?: "Kon bots niet laden",
                            )
                        else -> Unit
                    }
                }
            }
        }
    }

    /** Maakt een bot aan en toont het token één keer. */
    fun onCreateBot(name: String) {
        // Blank names never reach the server, and the name sent is trimmed, so "  ops " becomes
        // "ops".
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val result = botsRepository.createBot(name.trim())) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        tokenReveal = BotTokenReveal(result.value.bot.name, result.value.token),
                    )
                    // The token is set before reloading; load() copies the current state, so
                    // tokenReveal survives the reload and stays until onDismissNewToken.
                    load()
                }
                is ApiResult.Failure -> reportFailure(result, "Kon bot niet aanmaken")
            }
        }
    }

    fun onDismissNewToken() {
        _uiState.value = _uiState.value.copy(tokenReveal = null)
    }

    /**
     * The disabled flag only picks the failure wording; on success the bot returned by the server
     * replaces the local entry.
     */
    fun onToggleDisabled(bot: BotOut, disabled: Boolean) {
        viewModelScope.launch {
            when (val result = botsRepository.setBotDisabled(bot.id, disabled)) {
                is ApiResult.Success -> updateBotInList(result.value)
                is ApiResult.Failure -> reportFailure(
                    result,
                    if (disabled) "Kon bot niet uitschakelen" else "Kon bot niet inschakelen",
                )
            }
        }
    }

    fun onUpdateRechten(bot: BotOut, rechten: List<String>) {
        viewModelScope.launch {
            when (val result = botsRepository.setBotRechten(bot.id, rechten)) {
                is ApiResult.Success -> updateBotInList(result.value)
                is ApiResult.Failure -> reportFailure(result, "Kon de rechten niet bijwerken")
            }
        }
    }

    fun onUpdateChannels(bot: BotOut, channelIds: List<Int>) {
        viewModelScope.launch {
            when (val result = botsRepository.setBotChannels(bot.id, channelIds)) {
                is ApiResult.Success -> updateBotInList(result.value)
                is ApiResult.Failure -> reportFailure(result, "Kon kanaaltoegang niet bijwerken")
            }
        }
    }

    fun onRequestRotate(bot: BotOut) {
        _uiState.value = _uiState.value.copy(pendingAction = PendingBotAction.RotateToken(bot))
    }

    fun onRequestDelete(bot: BotOut) {
        _uiState.value = _uiState.value.copy(pendingAction = PendingBotAction.Delete(bot))
    }

    fun onCancelPendingAction() {
        _uiState.value = _uiState.value.copy(pendingAction = null)
    }

    fun onConfirmPendingAction() {
        val action = _uiState.value.pendingAction ?: return
        // Clearing pendingAction before launching closes the confirmation at once, and a repeated
        // confirm returns early at the null check, so the action runs once.
        _uiState.value = _uiState.value.copy(pendingAction = null)
        viewModelScope.launch {
            when (action) {
                is PendingBotAction.RotateToken -> when (val result = botsRepository.rotateBot(action.bot.id)) {
                    is ApiResult.Success -> {
                        _uiState.value = _uiState.value.copy(
                            tokenReveal = BotTokenReveal(result.value.bot.name, result.value.token),
                        )
                        updateBotInList(result.value.bot)
                    }
                    is ApiResult.Failure -> reportFailure(result, "Kon token niet roteren")
                }
                is PendingBotAction.Delete -> when (val result = botsRepository.deleteBot(action.bot.id)) {
                    is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                        bots = _uiState.value.bots.filterNot { it.id == action.bot.id },
                    )
                    is ApiResult.Failure -> reportFailure(result, "Kon bot niet verwijderen")
                }
            }
        }
    }

    /**
     * Replaces the entry with the same id and keeps list order; if no bot has that id, for example
     * one deleted meanwhile, the list is unchanged.
     */
    private fun updateBotInList(updated: BotOut) {
        _uiState.value = _uiState.value.copy(
            bots = _uiState.value.bots.map { if (it.id == updated.id) updated else it },
        )
    }

    private suspend fun reportFailure(failure: ApiResult.Failure, fallback: String) {
        // On 403 the session is bootstrapped again from the existing cookie before the Forbidden
        // event is sent, so that refresh finishes first.
        if (failure.statusCode == 403) sessionRepository.bootstrapFromExistingCookie()
        val event = if (failure.statusCode == 403) {
            BotsEvent.Forbidden
        } else {
            BotsEvent.Error(failure.detail ?: fallback)
        }
        // trySend does not suspend; if the buffer is full, the event is dropped instead of
        // blocking the caller.
        _events.trySend(event)
    }
}
