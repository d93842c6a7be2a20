/*
 * Keeps the announcement form in a StateFlow and sends one-off outcomes to the UI through a
 * channel exposed as a Flow. Creating the view model starts the audience fetch. Title and body
 * edits pass length checks first. Sending takes two calls: onRequestSend opens the confirmation,
 * and onConfirmSend closes it and starts the request. A failure only resets isSending and emits an
 * event. A 403 response first reruns session bootstrapping from the existing cookie.
 */
package nl.wellevik.kampvuur.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.push.PushRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * VM voor de push-aankondiging. Haalt het publiek op via
 * `pushRepository.getAudience()`, en verstuurt bij bevestiging
 * via `pushRepository.announce`.
 */
class AnnouncementViewModel(
    private val pushRepository: PushRepository,
    private val sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Every update copies the current state, so fields not named in copy keep their values.
     */
    private val _uiState = MutableStateFlow(AnnouncementUiState())
    val uiState: StateFlow<AnnouncementUiState> = _uiState.asStateFlow()

    /**
     * The channel is buffered, so trySend can queue events while nothing collects. receiveAsFlow
     * delivers each event to only one collector.
     */
    private val _events = Channel<AnnouncementEvent>(Channel.BUFFERED)
    val events: Flow<AnnouncementEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // A failed fetch is ignored and leaves audience null.
            when (val result = pushRepository.getAudience()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(audience = result.value)
                is ApiResult.Failure -> Unit
            }
        }
    }

    fun onTitleChange(value: String) {
        // Input that is too long is dropped whole, not cut short. A 61-character title leaves the
        // previous title in place.
        if (value.length <= ANNOUNCEMENT_TITLE_MAX) {
            _uiState.value = _uiState.value.copy(title = value)
        }
    }

    fun onBodyChange(value: String) {
        if (value.length <= ANNOUNCEMENT_BODY_MAX) {
            _uiState.value = _uiState.value.copy(body = value)
        }
    }

    fun onRequestSend() {
        _uiState.value = _uiState.value.copy(showSendConfirm = true)
    }

    fun onCancelSend() {
        _uiState.value = _uiState.value.copy(showSendConfirm = false)
    }

    fun onConfirmSend() {
        // The snapshot fixes the text that is sent, so edits made during the request don't change
        // it.
        val snapshot = _uiState.value
        _uiState.value = snapshot.copy(showSendConfirm = false, isSending = true)
        viewModelScope.launch {
            val result = pushRepository.announce(
                title = snapshot.title.trim(),
                body = snapshot.body.trim(),
                platforms = ANNOUNCE_PLATFORMS,
            )
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSending = false, sent = true)
                }
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(isSending = false)
                    // Only a 403 triggers the session refresh and the Forbidden event. Any other
                    // failure reports its detail, or the fallback message when detail is null.
                    if (result.statusCode == 403) {
                        sessionRepository.bootstrapFromExistingCookie()
                        _events.trySend(AnnouncementEvent.Forbidden)
                    } else {
                        _events.trySend(
                            AnnouncementEvent.Error(result.detail ?: "Kon aankondiging niet versturen"),
                        )
                    }
                }
            }
        }
    }
}
