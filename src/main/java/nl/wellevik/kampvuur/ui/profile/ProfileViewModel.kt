/*
 * Holds the state of the profile screen and runs its actions. Screen data (badges, catalog, member
 * details, upload progress) lives in one StateFlow. One-off messages go through a buffered channel
 * that is read as a flow. The init block does one full load, then hands a silent reload to
 * pollZolangVoorgrond along with the foreground flag. Each action calls a repository; on success
 * it reloads or refreshes the session, and on failure it sends an Error event while the on-screen
 * state stays as it is.
 */
package nl.wellevik.kampvuur.ui.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.badges.BadgesRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.util.ApiResult

private const val POLL_INTERVAL_MS = 30_000L

class ProfileViewModel(
    private val badgesRepository: BadgesRepository,
    private val membersRepository: MembersRepository,
    private val sessionRepository: SessionRepository,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * Every update copies the current value, so any field not named in the copy keeps its previous
     * value.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * trySend never suspends, and the buffer holds events until a collector reads them. Because of
     * receiveAsFlow, each event reaches only one collector.
     */
    private val _events = Channel<ProfileEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // load() starts its own coroutine and returns at once, so polling begins without
            // waiting for this first load to finish.
            load()
            pollZolangVoorgrond(voorgrond, PROFILE_POLL_MS) { load(silent = true) }
        }
    }

    /**
     * `silent = true` voor de 30s-poll: zet geen laad-indicator en geen
     * foutmelding, zodat de bestaande gegevens op scherm blijven.
     */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            // A silent load leaves isLoading and the existing error untouched.
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Drie calls parallel — mijn badges, het volledige catalog en
            // mijn eigen member-detail.
            coroutineScope {
                val myDeferred = async { badgesRepository.getMine() }
                val catalogDeferred = async { badgesRepository.getCatalog() }
                val detailDeferred = async { membersRepository.getMyDetails() }

                val myResult = myDeferred.await()
                val catalogResult = catalogDeferred.await()
                val detailResult = detailDeferred.await()

                // Only the result of getMine decides between success and failure. If the catalog
                // or details call fails, the earlier value is kept; for example, a failed catalog
                // fetch during a poll leaves the old catalog on screen.
                when (myResult) {
                    is ApiResult.Success -> {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            data = myResult.value,
                            catalog = (catalogResult as? ApiResult.Success)?.value
                                ?: _uiState.value.catalog,
                            details = (detailResult as? ApiResult.Success)?.value
                                ?: _uiState.value.details,
                        )
                    }
                    is ApiResult.Failure -> {
                        // A failed silent poll changes nothing in the state.
                        if (!silent) {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                error = myResult.detail ?: "Kon profiel niet laden",
                            )
                        }
                    }
                }
            }
        }
    }

    fun onSelectBadge(badgeKey: String?) {
        viewModelScope.launch {
            // A successful selection triggers a full, non-silent reload, so the loading indicator
            // is shown.
            when (badgesRepository.selectBadge(badgeKey)) {
                is ApiResult.Success -> load()
                is ApiResult.Failure -> _events.trySend(ProfileEvent.Error("Kon badge niet selecteren"))
            }
        }
    }

    fun onSetShowcase(badgeKeys: List<String>) {
        viewModelScope.launch {
            when (badgesRepository.setShowcase(badgeKeys)) {
                is ApiResult.Success -> load()
                is ApiResult.Failure -> _events.trySend(ProfileEvent.Error("Kon vitrinekast niet bijwerken"))
            }
        }
    }

    fun onAvatarPicked(uri: Uri) {
        viewModelScope.launch {
            // Progress starts at 0f, and each progress callback overwrites it with the reported
            // value p.
            _uiState.value = _uiState.value.copy(isUploadingAvatar = true, avatarUploadProgress = 0f)
            when (val res = membersRepository.uploadAvatar(uri) { p ->
                _uiState.value = _uiState.value.copy(avatarUploadProgress = p)
            }) {
                is ApiResult.Success -> {
                    // The state is read again after the upload so that changes made in the
                    // meantime are kept. If data is null, it stays null.
                    val current = _uiState.value
                    _uiState.value = current.copy(
                        isUploadingAvatar = false,
                        avatarUploadProgress = null,
                        data = current.data?.copy(avatarUrl = res.value.avatarUrl),
                    )
                }
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(isUploadingAvatar = false, avatarUploadProgress = null)
                    _events.trySend(ProfileEvent.Error(res.detail ?: "Kon avatar niet uploaden"))
                }
            }
        }
    }

    fun onChangeDisplayName(name: String) {
        // A blank name is ignored without an event. Other names are trimmed first, so "  Tom " is
        // sent as "Tom".
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val r = membersRepository.updateDisplayName(name.trim())) {
                is ApiResult.Success -> {
                    // The session is refreshed from the existing cookie before the profile is
                    // reloaded.
                    sessionRepository.bootstrapFromExistingCookie()
                    load()
                }
                is ApiResult.Failure -> _events.trySend(ProfileEvent.Error(r.detail ?: "Kon naam niet wijzigen"))
            }
        }
    }

    fun onChangeNameColor(index: Int) {
        viewModelScope.launch {
            when (val r = membersRepository.updateNameColor(index)) {
                is ApiResult.Success -> {
                    // Here only the session is refreshed; unlike a name change, the profile is not
                    // reloaded.
                    sessionRepository.bootstrapFromExistingCookie()
                }
                is ApiResult.Failure -> _events.trySend(ProfileEvent.Error(r.detail ?: "Kon naamkleur niet opslaan"))
            }
        }
    }

    fun onLogoutEverywhere() {
        viewModelScope.launch {
            // Both outcomes are reported only as events; uiState is not changed.
            when (sessionRepository.logoutEverywhere()) {
                is ApiResult.Success -> _events.trySend(ProfileEvent.Info("Overal uitgelogd — andere apparaten moeten opnieuw inloggen"))
                is ApiResult.Failure -> _events.trySend(ProfileEvent.Error("Kon niet overal uitloggen"))
            }
        }
    }

    /**
     * 30_000 ms is a poll every 30 seconds.
     */
    companion object {
        // Poll-interval zolang de app op de voorgrond is.
        private const val PROFILE_POLL_MS = 30_000L
    }
}
