package nl.wellevik.kampvuur.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.gamelibrary.GameLibraryRepository
import nl.wellevik.kampvuur.data.lan.LanEvents
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.settings.NavStateRepository
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Het LAN Hub-scherm: één plek die Nu speelt, wie-er-is, de LAN-wachtrij,
 * de fragmenten en de gamebibliotheek samenbrengt.
 *
 * Een [pollZolangVoorgrond]-poll van 15s houdt alles vers zolang de app op de
 * voorgrond is.
 */
class LanHubViewModel(
    private val lanRepository: LanRepository,
    private val gameLibraryRepository: GameLibraryRepository,
    private val navStateRepository: NavStateRepository,
    /** Eigen ledennummer. */
    private val currentMemberId: Int,
    /** Rol van het lid; `"gast"` zet de gastmodus aan. */
    private val currentMemberRole: String,
    /** Of de app op de voorgrond is; pauzeert de poll. */
    private val voorgrond: StateFlow<Boolean>,
    /**
     * Stroom van LAN-events: bij elk event doet de Hub meteen een stil herlaad.
     * `null` schakelt dat uit.
     */
    private val lanEvents: LanEvents? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        LanHubUiState(isGuest = currentMemberRole == "gast"),
    )
    val uiState: StateFlow<LanHubUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel holds error events until the UI collects them; trySend fails silently
     * once the buffer is full instead of suspending.
     */
    private val _events = Channel<LanHubEvent>(Channel.BUFFERED)

    /** Eenmalige effecten (foutmeldingen), los van de toestand. */
    val events: Flow<LanHubEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            refresh()
            // The first refresh is not silent and shows the loading state; pollZolangVoorgrond
            // runs in the same coroutine and repeats the silent refresh every 15,000 ms (15 s)
            // while the app is in the foreground.
            pollZolangVoorgrond(voorgrond, 15_000L) { refresh(silent = true) }
        }
        // Een LAN-event doet de Hub meteen herladen (los van de 15s-poll).
        if (lanEvents != null) viewModelScope.launch {
            // Each event starts its own silent refresh, so a burst of events causes several
            // parallel fetch rounds.
            lanEvents.events().collect { refresh(silent = true) }
        }
    }

    /**
     * Ververst de hele Hub-toestand. [silent] = `true` (de poll én na een
     * LAN-event) gebruikt géén loading-toestand en laat de laatst-bekende fout
     * staan; de fetches lopen parallel (`async`).
     * Een gast haalt de avond-gebonden data (huidige, aankomende en gesloten
     * avonden) niet op.
     */
    fun refresh(silent: Boolean = false) {
        viewModelScope.launch {
            // The error is cleared only on a visible refresh; a silent refresh keeps the
            // last-known error.
            if (!silent) _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val isGast = currentMemberRole == "gast"

            // Data die altijd opgehaald wordt, parallel.
            val queueDef = async { lanRepository.getQueue() }
            val fragmentsDef = async { lanRepository.getFragments() }
            val gamesDef = async { gameLibraryRepository.getGames() }
            val nowPlayingDef = async { lanRepository.getNowPlaying() }
            // De huidige avond wordt voor een gast overgeslagen.
            val currentDef = if (isGast) null else async { lanRepository.getCurrentParty() }

            // Only a live party counts: any other status, a failed call or a guest all leave party
            // null, which in turn starts the upcoming and last-done fetches below and blocks the
            // attendance, close and check-in actions.
            val party = (currentDef?.await() as? ApiResult.Success)
                ?.value?.takeIf { it.status == "live" }
            val attendanceDef = party?.let { async { lanRepository.getAttendance(it.id) } }
            // Geen live avond: de aankomende avond + datumpoll (niet voor een gast).
            val upcomingDef = if (party == null && !isGast) async { lanRepository.getUpcoming() } else null
            // Geen live avond: de laatst gesloten (`done`) avond (niet voor een gast).
            val lastDoneDef = if (party == null && !isGast) async { lanRepository.getParties() } else null

            // The awaits run only after every fetch has been started with async, so total wait is
            // roughly the slowest call rather than the sum; a failed fetch becomes null or an
            // empty list instead of aborting the refresh.
            val queueResult = queueDef.await()
            val queue = (queueResult as? ApiResult.Success)?.value.orEmpty()
            val nowPlaying = (nowPlayingDef.await() as? ApiResult.Success)?.value
            val fragments = (fragmentsDef.await() as? ApiResult.Success)?.value.orEmpty()
            val games = (gamesDef.await() as? ApiResult.Success)?.value.orEmpty()
            val attendance = (attendanceDef?.await() as? ApiResult.Success)?.value
            val upcoming = (upcomingDef?.await() as? ApiResult.Success)?.value
            // The first `done` entry in the list order returned by getParties is used; when none
            // is found, lastDoneParty becomes null.
            val lastDone = (lastDoneDef?.await() as? ApiResult.Success)?.value.orEmpty()
                .firstOrNull { it.status == "done" }
            val queueSeenCount = navStateRepository.getLanQueueSeenCount()

            // Silent refreshes from the poll and from LAN events can overlap, since each refresh
            // launches its own coroutine; whichever finishes last writes the state, and each copy
            // starts from the value current at that moment.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                // Bij een stil herlaad de laatst-bekende error laten staan; anders
                // de fout van de wachtrij-call (of geen).
                error = if (silent) _uiState.value.error
                else (queueResult as? ApiResult.Failure)?.detail,
                party = party,
                upcomingParty = upcoming?.party,
                upcomingDatePoll = upcoming?.datePoll,
                previousParty = lastDone,
                nowPlaying = nowPlaying,
                nowPlayingProgress = lanNowPlayingProgress(nowPlaying),
                queueCount = queue.size,
                // Hoeveel wachtrij-items door dit lid zijn toegevoegd.
                queueFromMeCount = queue.count { it.addedByMemberId == currentMemberId },
                // Nieuw in de wachtrij sinds het laatst geziene aantal.
                queueNewSinceLastVisit = lanQueueNewSinceLastVisit(queue.size, queueSeenCount),
                queueNext = queue.firstOrNull(),
                fragmentsCount = fragments.size,
                gamesCount = games.size,
                attendance = attendance,
                canManageParty = canManageLanParty(party, currentMemberId, currentMemberRole),
                isGuest = isGast,
            )
        }
    }

    /**
     * Sluit de live avond; bij succes wordt de Hub herladen zodat `party` weer
     * `null` wordt, anders volgt een foutmelding.
     */
    fun onCloseParty() {
        // Without a party in the state this does nothing: the id is read here, before the launch,
        // so a later refresh cannot change which party gets closed.
        val party = _uiState.value.party ?: return
        viewModelScope.launch {
            when (val result = lanRepository.closeParty(party.id)) {
                is ApiResult.Success -> refresh()
                is ApiResult.Failure ->
                    _events.trySend(LanHubEvent.Error(result.detail ?: "Kon de avond niet sluiten"))
            }
        }
    }

    /** Zet mijn aanwezigheid voor de live avond. */
    fun onSetMyAttendance(status: String) {
        // Only the attendance field is replaced with the server response; the rest of the state
        // waits for the next refresh.
        val party = _uiState.value.party ?: return
        viewModelScope.launch {
            when (val result = lanRepository.setMyAttendance(party.id, status)) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.copy(attendance = result.value)
                is ApiResult.Failure ->
                    _events.trySend(LanHubEvent.Error(result.detail ?: "Kon je status niet bijwerken"))
            }
        }
    }

    /** Schakelt automatisch inchecken voor de live avond aan of uit. */
    fun onSetAutoCheckin(enabled: Boolean) {
        val party = _uiState.value.party ?: return
        viewModelScope.launch {
            when (val result = lanRepository.setAutoCheckin(party.id, enabled)) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.copy(attendance = result.value)
                is ApiResult.Failure ->
                    _events.trySend(LanHubEvent.Error(result.detail ?: "Kon automatisch inchecken niet wijzigen"))
            }
        }
    }

    /**
     * Slaat een quote op, gekoppeld aan de live avond als die er is.
     * Lege [text] wordt genegeerd; een lege [saidByName] telt als geen naam.
     */
    fun onSubmitQuote(text: String, saidByName: String?) {
        // Text that is empty or only whitespace is dropped without any message and without a
        // network call.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            val said = saidByName?.trim()?.takeIf { it.isNotEmpty() }
            // Read at send time: with no live party the quote is saved without a party id rather
            // than refused.
            val partyId = _uiState.value.party?.id
            when (val result = lanRepository.addQuote(trimmed, said, partyId)) {
                is ApiResult.Success -> Unit
                is ApiResult.Failure ->
                    _events.trySend(LanHubEvent.Error(result.detail ?: "Kon de quote niet opslaan"))
            }
        }
    }
}
