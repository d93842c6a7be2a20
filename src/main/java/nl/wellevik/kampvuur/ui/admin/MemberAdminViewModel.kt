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
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.data.session.SessionState
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.MemberAdminOut

/**
 * Members are refetched every 30 seconds, given in milliseconds.
 */
private const val POLL_INTERVAL_MS = 30_000L

/**
 * ViewModel voor het ledenbeheerscherm: de ledenlijst tonen en beheren — een lid aanmaken, een rol
 * wijzigen, een wachtwoord resetten of iemand verwijderen (uitschakelen) respectievelijk weer
 * inschakelen.
 *
 * Een 403 op een actie ververst de sessie en meldt [MemberAdminEvent.Forbidden]; andere fouten
 * komen als [MemberAdminEvent.Error] binnen.
 */
class MemberAdminViewModel(
    private val membersRepository: MembersRepository,
    /** Gebruikt om de sessie te verversen na een 403. */
    private val sessionRepository: SessionRepository,
    /** Of de app op de voorgrond is; stuurt het periodiek verversen van de ledenlijst. */
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MemberAdminUiState())
    val uiState: StateFlow<MemberAdminUiState> = _uiState.asStateFlow()

    /**
     * Buffered so events sent before the screen collects them are kept instead of being lost.
     */
    private val _events = Channel<MemberAdminEvent>(Channel.BUFFERED)
    val events: Flow<MemberAdminEvent> = _events.receiveAsFlow()

    init {
        // Onthoudt het id van het ingelogde lid (null zonder ingelogde sessie).
        val actor = sessionRepository.state.value as? SessionState.LoggedIn
        // The id is read once at creation; a later login or logout does not update it.
        _uiState.value = _uiState.value.copy(ownMemberId = actor?.member?.id)

        viewModelScope.launch {
            // The first load runs before polling starts, with the loading indicator and error
            // shown; later polls are silent.
            load()
            // Ververst de ledenlijst elke 30s, zolang de app op de voorgrond is.
            pollZolangVoorgrond(voorgrond, 30_000L) { load(silent = true) }
        }
    }

    /**
     * Haalt (her)laadt de ledenlijst. [silent] slaat de laad-indicator en de foutmelding over voor
     * een achtergrond-verversing, zodat het scherm niet elke 30 seconden flitst.
     */
    fun load(silent: Boolean = false) {
        viewModelScope.launch {
            // A non-silent load clears any earlier error at the start; a silent load leaves both
            // the indicator and the error as they are.
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            when (val result = membersRepository.getMembersAdmin()) {
                is ApiResult.Success ->
                    _uiState.value =
                        _uiState.value.copy(isLoading = false, members = result.value)
                is ApiResult.Failure -> {
                    // Een mislukte verversing op de achtergrond is stil en laat de al zichtbare
                    // ledenlijst staan.
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    // A 403 is reported even on a silent refresh, so losing admin rights during
                    // polling is still noticed; other errors stay hidden when silent.
                    if (result.statusCode != 403) {
                        if (!silent) {
                            _uiState.value =
                                _uiState.value.copy(
                                    error = result.detail ?: "Kon ledenlijst niet laden",
                                )
                        }
                    } else {
                        reportFailure(result)
                    }
                }
            }
        }
    }

    /** Maakt een nieuw lid aan; toont het resultaat ([MemberAdminUiState.justCreated]) en vernieuwt de lijst. */
    fun onCreateMember(
        name: String,
        username: String?,
        role: String,
    ) {
        // A blank name never reaches the server; the name is trimmed, while username and role are
        // passed through as given.
        if (name.isBlank()) return
        viewModelScope.launch {
            when (val result = membersRepository.createMember(name.trim(), username, role)) {
                is ApiResult.Success -> {
                    // justCreated is set before the reload, so the dialog appears even if the
                    // reload fails; it stays until onDismissJustCreated.
                    _uiState.value = _uiState.value.copy(justCreated = result.value)
                    load()
                }
                is ApiResult.Failure -> reportFailure(result, "Kon lid niet aanmaken")
            }
        }
    }

    fun onDismissJustCreated() {
        _uiState.value = _uiState.value.copy(justCreated = null)
    }

    fun onDismissJustReset() {
        _uiState.value = _uiState.value.copy(justReset = null)
    }

    /** Schakelt een eerder verwijderd lid weer in, zonder bevestigingsstap. */
    fun onEnable(memberId: Int) {
        viewModelScope.launch {
            when (val result = membersRepository.enableMember(memberId)) {
                is ApiResult.Success ->
                    updateMemberInList(result.value)
                is ApiResult.Failure -> reportFailure(result, "Kon lid niet inschakelen")
            }
        }
    }

    /** Vraagt een rolwijziging om bevestiging. Een "wijziging" naar dezelfde rol doet niets. */
    fun onRequestChangeRole(
        member: MemberAdminOut,
        newRole: String,
    ) {
        // Choosing the current role again opens no confirmation and sends nothing.
        if (newRole == member.role) return
        _uiState.value = _uiState.value.copy(pendingAction = PendingAdminAction.ChangeRole(member, newRole))
    }

    fun onRequestResetPassword(member: MemberAdminOut) {
        _uiState.value = _uiState.value.copy(pendingAction = PendingAdminAction.ResetPassword(member))
    }

    fun onRequestDisable(member: MemberAdminOut) {
        _uiState.value = _uiState.value.copy(pendingAction = PendingAdminAction.Disable(member))
    }

    fun onCancelPendingAction() {
        _uiState.value = _uiState.value.copy(pendingAction = null)
    }

    fun onConfirmPendingAction() {
        val action = _uiState.value.pendingAction ?: return
        // The pending action is cleared before the request starts, so a second confirm tap finds
        // nothing and returns without sending the request twice.
        _uiState.value = _uiState.value.copy(pendingAction = null)
        viewModelScope.launch {
            when (action) {
                is PendingAdminAction.ChangeRole -> {
                    when (val result = membersRepository.updateRole(action.member.id, action.newRole)) {
                        is ApiResult.Success -> {
                            updateMemberInList(result.value)
                        }
                        is ApiResult.Failure -> {
                            reportFailure(result, "Kon rol niet wijzigen")
                        }
                    }
                }
                is PendingAdminAction.ResetPassword -> {
                    when (val result = membersRepository.resetPassword(action.member.id)) {
                        is ApiResult.Success -> {
                            // The reset result is kept in state until onDismissJustReset, so it
                            // stays visible across recomposition and a reload.
                            _uiState.value = _uiState.value.copy(justReset = result.value)
                            // The full list is reloaded here instead of replacing one entry,
                            // because the reset result is not a MemberAdminOut.
                            load()
                        }
                        is ApiResult.Failure -> {
                            reportFailure(result, "Kon wachtwoord niet resetten")
                        }
                    }
                }
                is PendingAdminAction.Disable -> {
                    when (val result = membersRepository.disableMember(action.member.id)) {
                        is ApiResult.Success -> {
                            updateMemberInList(result.value)
                        }
                        is ApiResult.Failure -> {
                            reportFailure(result, "Kon lid niet verwijderen")
                        }
                    }
                }
            }
        }
    }

    /** Vervangt een enkel lid in de al geladen lijst, met behoud van de volgorde. */
    private fun updateMemberInList(updated: MemberAdminOut) {
        val members = _uiState.value.members
        // Members are matched by id; if the updated member is not in the list, the list stays
        // unchanged rather than growing.
        val replaced = members.map { if (it.id == updated.id) updated else it }
        _uiState.value = _uiState.value.copy(members = replaced)
    }

    /**
     * Verwerkt een mislukte aanvraag: een 403 ververst de sessie via het bestaande cookie en meldt
     * [MemberAdminEvent.Forbidden], anders een foutmelding met de detail uit de response of
     * [fallbackError].
     */
    private suspend fun reportFailure(
        failure: ApiResult.Failure,
        fallbackError: String? = null,
    ) {
        if (failure.statusCode == 403) {
            // A 403 can mean the server no longer sees this user as admin, so the session is
            // refreshed before the event; the screen then reacts to the event with the updated
            // session state.
            sessionRepository.bootstrapFromExistingCookie()
            // trySend on a buffered channel never suspends; if the buffer is full the event is
            // dropped rather than blocking the caller.
            _events.trySend(MemberAdminEvent.Forbidden)
        } else {
            // The message falls back in order: the server's detail, then the action-specific text,
            // then a generic one. Load failures without a fallback end here with the generic text.
            _events.trySend(MemberAdminEvent.Error(failure.detail ?: fallbackError ?: "Er ging iets mis"))
        }
    }
}
