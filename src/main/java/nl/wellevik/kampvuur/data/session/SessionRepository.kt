package nl.wellevik.kampvuur.data.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.SessionCookieJar
import nl.wellevik.kampvuur.network.SessionEvents
import nl.wellevik.kampvuur.network.dto.BrokenStreakDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PasswordLoginRequest
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.SetPasswordRequest
import nl.wellevik.kampvuur.network.dto.StreakExtendedDto

class SessionRepository(
    private val api: RetrofitApi,
    private val cookieJar: SessionCookieJar,
    private val sessionEvents: SessionEvents,
    private val appScope: CoroutineScope,
) {
    private val _state = MutableStateFlow<SessionState>(SessionState.Unknown)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    private val _brokenStreak = MutableStateFlow<BrokenStreakDto?>(null)
    val brokenStreak: StateFlow<BrokenStreakDto?> = _brokenStreak.asStateFlow()
    private val _streakExtended = MutableStateFlow<StreakExtendedDto?>(null)
    val streakExtended: StateFlow<StreakExtendedDto?> = _streakExtended.asStateFlow()

    init {
        // Runs for the repository's whole life; a forced logout from the network layer drops the
        // cookie and flips state without going through logout(), so no server call is made.
        appScope.launch {
            sessionEvents.forcedLogout.collect {
                cookieJar.clear()
                _state.value = SessionState.LoggedOut
            }
        }
    }

    fun dismissBrokenStreak() {
        _brokenStreak.value = null
    }

    fun dismissStreakExtended() {
        _streakExtended.value = null
    }

    /** Restores the session from the stored cookie, or marks the user as logged out. */
    suspend fun bootstrapFromExistingCookie() {
        when (val result = apiCall { api.getSession() }) {
            is ApiResult.Success -> applySession(result.value)
            is ApiResult.Failure -> {
                // Any failure here means the login screen must be shown.
                _state.value = SessionState.LoggedOut
            }
        }
    }

    /**
     * Explicit refresh point. Returns true when the refreshed session
     * reports an extended streak.
     */
    suspend fun refreshSession(): Boolean =
        when (val result = apiCall { api.getSession() }) {
            is ApiResult.Success -> {
                applySession(result.value)
                // Reads the fetched DTO, not the flow, so it reports true only for this refresh
                // even if an older notice is still pending.
                result.value.streakExtended != null
            }

            is ApiResult.Failure -> false
        }

    suspend fun loginWithPassword(
        username: String,
        password: String,
    ): LoginResult =
        when (val result = apiCall { api.loginWithPassword(PasswordLoginRequest(username, password)) }) {
            is ApiResult.Success -> applySession(result.value)
            is ApiResult.Failure ->
                if (result.statusCode == 401) {
                    // Only HTTP 401 counts as bad credentials; every other status and network
                    // failures fall to Error.
                    LoginResult.InvalidCredentials(result.detail)
                } else {
                    LoginResult.Error(result.detail, result.isNetworkError)
                }
        }

    /**
     * Runs the caller-specific cleanup passed in as [onLogout] first, inside a
     * [runCatching] so a failure there cannot prevent the logout HTTP call or
     * the local state flip. The local session is cleared last.
     */
    suspend fun logout(onLogout: suspend () -> Unit = {}) {
        // The result is discarded on purpose; an exception from the caller's cleanup must not skip
        // the server logout or the local reset below.
        runCatching { onLogout() }
        // A failed server logout is ignored too, so the user always ends up locally logged out
        // even when offline.
        apiCall { api.logout() }
        cookieJar.clear()
        _state.value = SessionState.LoggedOut
    }

    suspend fun logoutEverywhere(): ApiResult<OkResponse> = apiCall { api.logoutEverywhere() }

    /**
     * Set (or change) backend username + password. On success the session is
     * re-fetched to update local state.
     */
    suspend fun setPassword(
        currentPassword: String,
        newPassword: String,
        username: String?,
    ): ApiResult<OkResponse> {
        val result = apiCall { api.setPassword(SetPasswordRequest(currentPassword, newPassword, username)) }
        // The refreshed session may reject a LAN account and log out, yet the successful
        // setPassword result is still returned.
        if (result is ApiResult.Success) bootstrapFromExistingCookie()
        return result
    }

    /**
     * Single place a fetched session becomes local state; every successful login, bootstrap and
     * refresh goes through it, so the LAN-account refusal applies to all of them.
     */
    private fun applySession(member: SessionDto): LoginResult {
        // LAN accounts are not supported: refuse to establish a session for them.
        if (member.isLanAccount) {
            cookieJar.clear()
            _state.value = SessionState.LoggedOut
            return LoginResult.LanAccountUnsupported
        }
        _state.value = SessionState.LoggedIn(member)
        // Streak notices are only ever set here, never cleared, so a later session without one
        // keeps showing the old notice until the matching dismiss call nulls it.
        member.brokenStreak?.let { _brokenStreak.value = it }
        member.streakExtended?.let { _streakExtended.value = it }
        return LoginResult.Success
    }
}
