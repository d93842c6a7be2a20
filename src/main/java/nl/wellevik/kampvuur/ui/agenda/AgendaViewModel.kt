/*
 * Holds the agenda screen's state and turns user actions into repository calls. The result is
 * exposed as one immutable AgendaUiState through a StateFlow, plus one-shot error events through a
 * buffered channel. On creation it restores the last saved overview mode and starts a full load,
 * then reloads silently on a 30-second cycle gated by the voorgrond flow. Most actions launch a
 * coroutine in viewModelScope and wait for the repository's ApiResult. On success they patch the
 * state by copying it with a prepended, appended, replaced or filtered list; on failure they send
 * an AgendaEvent.Error. F1 and birthday data are fetched per visible month through the
 * ensure...Window methods, which skip the request when the loaded date window already covers that
 * month.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.agenda.AgendaRepository
import nl.wellevik.kampvuur.data.f1.F1Repository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.settings.NavStateRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.map
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.EventPlaceIn

/**
 * The three repositories and the two state holders are internal, so other code in the module can
 * reach them. voorgrond gates the polling started in init. f1InAgenda only seeds the initial
 * state; after that, onSessionF1InAgenda and onToggleF1InAgenda own the value.
 */
class AgendaViewModel(
    internal val agendaRepository: AgendaRepository,
    internal val membersRepository: MembersRepository,
    private val navStateRepository: NavStateRepository,
    internal val f1Repository: F1Repository,
    private val voorgrond: StateFlow<Boolean>,
    /** Of de F1-kalender in de agenda getoond wordt. */
    f1InAgenda: Boolean = true,
) : ViewModel() {

    /**
     * Single source of truth for the screen: every change reads the current value and writes a
     * copy, so uiState always emits a complete snapshot. The read-copy-write steps inside the
     * launched coroutines have no suspension point, and viewModelScope runs them on the main
     * dispatcher, so they do not interleave.
     */
    internal val _uiState = MutableStateFlow(
        AgendaUiState(f1InAgenda = f1InAgenda),
    )
    val uiState: StateFlow<AgendaUiState> = _uiState.asStateFlow()

    /**
     * Carries one-shot messages such as errors. BUFFERED gives the channel a fixed buffer, and
     * trySend drops an event rather than suspending when that buffer is full. receiveAsFlow hands
     * each event to only one collector, so a message is consumed once.
     */
    internal val _events = Channel<AgendaEvent>(Channel.BUFFERED)
    val events: Flow<AgendaEvent> = _events.receiveAsFlow()

    init {
        // Restoring the view mode runs in its own coroutine, independent of the first load.
        // valueOf throws on a stored name that is not an enum constant; runCatching turns that
        // into null, so the default mode stays.
        viewModelScope.launch {
            // Herstel de laatst gekozen overzichtsweergave; PRIKKERS en ongeldige
            // waarden worden genegeerd.
            navStateRepository.getLastAgendaViewName()
                ?.let { runCatching { AgendaViewMode.valueOf(it) }.getOrNull() }
                ?.takeIf { it != AgendaViewMode.PRIKKERS }
                ?.let { _uiState.value = _uiState.value.copy(viewMode = it) }
        }
        viewModelScope.launch {
            // load only launches another coroutine and returns, so the polling loop starts without
            // waiting for the first fetch to finish.
            load()
            // Zolang de app op de voorgrond staat, elke 30 seconden stil verversen.
            pollZolangVoorgrond(voorgrond, 30_000L) { load(silent = true) }
        }
    }

    /** Laadt de agenda-items, datumprikkers, leden, verjaardagen en F1-sessies ([loadAgenda]). */
    fun load(silent: Boolean = false) {
        // Fire-and-forget: the caller gets no result or completion signal. Overlapping calls, such
        // as the poll loop and the reload after converting a poll, each run their own loadAgenda
        // concurrently.
        viewModelScope.launch { loadAgenda(silent) }
    }

    /**
     * Laadt de F1-kalender bij zodra de maandweergave naar een maand bladert die buiten
     * het geladen venster valt.
     */
    fun ensureF1Window(monthStart: LocalDate) {
        val f1Van = _uiState.value.f1Van
        val f1Tot = _uiState.value.f1Tot
        // Inclusive last day of the month, assuming monthStart is the first: the day before the
        // first of the next month, which is day 28 or 29 for February and 30 or 31 otherwise.
        val monthEnd = monthStart.plusMonths(1).minusDays(1)
        // Both bounds are inclusive. With a loaded window from the start of January to the end of
        // March, any month from January to March returns here, while April ends past f1Tot and
        // triggers a fetch. If either bound is null, nothing counts as loaded and a fetch follows.
        if (f1Van != null && f1Tot != null && !monthStart.isBefore(f1Van) && !monthEnd.isAfter(f1Tot)) return
        viewModelScope.launch {
            // The fetch range comes from f1WindowFor rather than directly from the month, and that
            // range (van, tot) is what gets merged into the stored window.
            val (van, tot) = f1WindowFor(monthStart, monthStart.plusMonths(1).minusDays(1))
            val feed = f1Repository.getSessies(van.toString(), tot.toString()).map { it.sessies }
            val current = _uiState.value
            // The new state is built from a snapshot taken after the fetch returns, so changes
            // made while the request was in flight are kept. mergeF1Windows yields bounds and
            // sessions as a triple. When it returns null, both bounds become null and only the
            // fresh sessions are kept, so the next ensureF1Window call fetches again.
            val nieuw = when (feed) {
                // Leeg terwijl de F1-kalender aan staat wordt gemeld; bij uit is leeg
                // juist het verwachte antwoord.
                is ApiResult.Success -> {
                    if (current.f1InAgenda && feed.value.isEmpty()) {
                        f1Repository.logEmptyF1UnexpectedOnce()
                    }
                    // Voegt het nieuwe venster samen met wat al geladen was.
                    current.copy(
                        f1Van = mergeF1Windows(current.f1Van, current.f1Tot, van, tot, current.f1Sessies, feed.value)?.first,
                        f1Tot = mergeF1Windows(current.f1Van, current.f1Tot, van, tot, current.f1Sessies, feed.value)?.second,
                        f1Sessies = mergeF1Windows(current.f1Van, current.f1Tot, van, tot, current.f1Sessies, feed.value)?.third
                            ?: feed.value,
                    )
                }
                // Stil: bij een fout houden we wat we al hadden.
                is ApiResult.Failure -> current
            }
            // Failure returns the same instance, so the identity check skips the write and leaves
            // the state untouched.
            if (nieuw !== current) _uiState.value = nieuw
        }
    }

    /** Neemt de F1-instelling uit de sessie over. */
    fun onSessionF1InAgenda(aan: Boolean) {
        // Adopts the session's value without saving it to the server, and writes only when it
        // differs.
        if (_uiState.value.f1InAgenda != aan) {
            _uiState.value = _uiState.value.copy(f1InAgenda = aan)
        }
    }

    /** Zet de F1-instelling optimistisch en draait die terug als opslaan mislukt. */
    fun onToggleF1InAgenda(aan: Boolean) {
        val previous = _uiState.value.f1InAgenda
        if (previous == aan) return
        _uiState.value = _uiState.value.copy(f1InAgenda = aan)
        viewModelScope.launch {
            when (val result = membersRepository.updateF1InAgenda(aan)) {
                is ApiResult.Success -> Unit
                is ApiResult.Failure -> {
                    // Rolls back to the value captured before the request, then reports the
                    // server's detail text when there is one, otherwise a fixed message.
                    _uiState.value = _uiState.value.copy(f1InAgenda = previous)
                    _events.trySend(AgendaEvent.Error(result.detail ?: "Kon de instelling niet opslaan"))
                }
            }
        }
    }

    /**
     * Laadt de verjaardagen-dag-events bij zodra de maandweergave naar een maand valt
     * die buiten het geladen venster valt — analoog aan [ensureF1Window].
     */
    fun ensureVerjaardagenWindow(monthStart: LocalDate) {
        val verjaardagenVan = _uiState.value.verjaardagenVan
        val verjaardagenTot = _uiState.value.verjaardagenTot
        val monthEnd = monthStart.plusMonths(1).minusDays(1)
        // Same inclusive coverage test as ensureF1Window, applied to the birthday window.
        if (verjaardagenVan != null && verjaardagenTot != null &&
            !monthStart.isBefore(verjaardagenVan) && !monthEnd.isAfter(verjaardagenTot)
        ) return
        viewModelScope.launch {
            val end = monthStart.plusMonths(1).minusDays(1)
            when (val result = agendaRepository.getVerjaardagen(monthStart.toString(), end.toString()).map { it.verjaardagen }) {
                is ApiResult.Success -> {
                    // The stored window is replaced by exactly this month, not merged. Paging back
                    // to an earlier month therefore fails the check above and fetches again.
                    _uiState.value = _uiState.value.copy(
                        verjaardagenVan = monthStart,
                        verjaardagenTot = end,
                        verjaardagen = result.value,
                    )
                }
                is ApiResult.Failure -> Unit // stil: houd wat je had
            }
        }
    }

    fun onSelectViewMode(mode: AgendaViewMode) {
        _uiState.value = _uiState.value.copy(viewMode = mode)
        // PRIKKERS wordt niet als laatste weergave onthouden.
        if (mode != AgendaViewMode.PRIKKERS) {
            // Persisted at once. PRIKKERS is skipped here and filtered out again when restoring in
            // init, so a restart does not reopen on it through this saved value.
            navStateRepository.setLastAgendaViewName(mode.name)
        }
    }

    fun onCreateDatePoll(
        question: String,
        dates: List<String>,
        dateRanges: List<DatePollDateRangeDto> = emptyList(),
        defaultStartTime: String? = null,
        defaultEndTime: String? = null,
        location: String? = null,
    ) {
        // Returns without a request or error event when the question is blank, or when neither
        // single dates nor ranges are given. A poll with only ranges is accepted.
        if (question.isBlank() || (dates.isEmpty() && dateRanges.isEmpty())) return
        viewModelScope.launch {
            // Only the question is trimmed; dates, ranges, times and location pass through
            // unchanged. On success the new poll goes to the front of the list.
            when (val result = agendaRepository.createDatePoll(question.trim(), dates, dateRanges, defaultStartTime, defaultEndTime, location)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    datePolls = listOf(result.value) + _uiState.value.datePolls,
                )
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error(result.detail ?: "Kon datumprikker niet aanmaken"),
                )
            }
        }
    }

    /** Per-optie starttijd/eindtijd bijwerken. */
    fun onPatchDatePollOptionTime(pollId: Int, optionId: Int, startTime: String?, endTime: String?) {
        viewModelScope.launch {
            // The server returns the whole updated poll, which replaces the cached one by id.
            when (val result = agendaRepository.patchDatePollOptionTime(pollId, optionId, startTime, endTime)) {
                is ApiResult.Success -> replacePoll(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error(result.detail ?: "Kon tijd niet bijwerken"),
                )
            }
        }
    }

    /** Zet gekozen opties van een datumprikker om naar agenda-items. */
    fun onConvertDatePollToEvent(
        pollId: Int,
        optionIds: List<Int>,
        mode: String,
        title: String?,
        location: DatePollToEventLocation,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean?,
        stemmersUitnodigen: Boolean,
        sluitPrikker: Boolean,
        onSuccess: (List<EventDto>) -> Unit = {},
    ) {
        // With no options selected there is nothing to convert, and the call returns silently
        // without reaching onSuccess.
        if (optionIds.isEmpty()) return
        viewModelScope.launch {
            when (
                val result = agendaRepository.convertDatePollToEvent(
                    pollId,
                    optionIds,
                    mode,
                    title,
                    location,
                    description,
                    openSignup,
                    isLan,
                    stemmersUitnodigen,
                    sluitPrikker,
                )
            ) {
                is ApiResult.Success -> {
                    // The created events are appended and the list is re-sorted by startsAt.
                    // sortedBy is stable, so items with equal start values keep their order.
                    _uiState.value = _uiState.value.copy(
                        events = (_uiState.value.events + result.value).sortedBy { it.startsAt },
                    )
                    // load launches its own coroutine, so onSuccess below runs before that reload
                    // finishes and sees only the locally appended events in uiState.
                    load(silent = true) // ververs de lijsten zodat de nieuwe agenda-items overal verschijnen
                    onSuccess(result.value)
                }
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error(result.detail ?: "Kon prikker niet omzetten naar agenda"),
                )
            }
        }
    }

    fun onCloseDatePoll(id: Int) {
        viewModelScope.launch {
            // The error message is fixed here; unlike the create and convert paths, result.detail
            // is not shown.
            when (val result = agendaRepository.closeDatePoll(id)) {
                is ApiResult.Success -> replacePoll(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon datumprikker niet sluiten"),
                )
            }
        }
    }

    fun onDeleteDatePoll(id: Int) {
        viewModelScope.launch {
            // The response value is not used; the poll is removed locally by id, and an unknown id
            // leaves the list unchanged.
            when (val result = agendaRepository.deleteDatePoll(id)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    datePolls = _uiState.value.datePolls.filterNot { it.id == id },
                )
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon datumprikker niet verwijderen"),
                )
            }
        }
    }

    fun onToggleAvailability(pollId: Int, optionId: Int, currentlyAvailable: Boolean) {
        viewModelScope.launch {
            when (
                val result = if (currentlyAvailable) {
                    agendaRepository.unmarkAvailable(pollId, optionId)
                } else {
                    agendaRepository.markAvailable(pollId, optionId)
                }
            ) {
                is ApiResult.Success -> replacePoll(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon beschikbaarheid niet bijwerken"),
                )
            }
        }
    }

    /**
     * Swaps in the poll with the same id and keeps the list order. If no poll has that id, the
     * list stays as it was and the update is not added.
     */
    internal fun replacePoll(updated: DatePollDto) {
        _uiState.value = _uiState.value.copy(
            datePolls = _uiState.value.datePolls.map { if (it.id == updated.id) updated else it },
        )
    }

    fun onCreateEvent(
        title: String,
        startsAt: String,
        endsAt: String?,
        location: String?,
        description: String?,
        openSignup: Boolean,
        inviteMemberIds: List<Int>,
        isLan: Boolean = false,
        place: EventPlaceIn? = null,
        onSuccess: (EventDto) -> Unit = {},
    ) {
        // Guards against a blank title or start time. endsAt is passed as given, while blank
        // location and description become null.
        if (title.isBlank() || startsAt.isBlank()) return
        viewModelScope.launch {
            when (
                val result = agendaRepository.createEvent(
                    title.trim(),
                    startsAt,
                    endsAt,
                    location.takeUnless { it.isNullOrBlank() },
                    description.takeUnless { it.isNullOrBlank() },
                    openSignup,
                    inviteMemberIds,
                    isLan,
                    place,
                )
            ) {
                is ApiResult.Success -> {
                    // A new event is appended and the list re-sorted by startsAt, without the
                    // reload that onConvertDatePollToEvent triggers.
                    _uiState.value = _uiState.value.copy(
                        events = (_uiState.value.events + result.value).sortedBy { it.startsAt },
                    )
                    onSuccess(result.value)
                }
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error(result.detail ?: "Kon agenda-item niet aanmaken"),
                )
            }
        }
    }

    fun onUpdateEvent(
        id: Int,
        title: String,
        startsAt: String,
        endsAt: String?,
        location: String?,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean? = null,
        place: EventPlaceIn? = null,
        onSuccess: (EventDto) -> Unit = {},
    ) {
        // Same guards and blank-to-null handling as onCreateEvent; isLan defaults to null here
        // rather than false.
        if (title.isBlank() || startsAt.isBlank()) return
        viewModelScope.launch {
            when (
                val result = agendaRepository.updateEvent(
                    id,
                    title.trim(),
                    startsAt,
                    endsAt,
                    location.takeUnless { it.isNullOrBlank() },
                    description.takeUnless { it.isNullOrBlank() },
                    openSignup,
                    isLan,
                    place,
                )
            ) {
                is ApiResult.Success -> {
                    // replaceEvent keeps the event at its current position, so a changed startsAt
                    // does not re-sort the list.
                    replaceEvent(result.value)
                    onSuccess(result.value)
                }
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error(result.detail ?: "Kon agenda-item niet bijwerken"),
                )
            }
        }
    }

    fun onDeleteEvent(id: Int) {
        viewModelScope.launch {
            // Removed locally by id once the server confirms; the response value is not used.
            when (val result = agendaRepository.deleteEvent(id)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    events = _uiState.value.events.filterNot { it.id == id },
                )
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon agenda-item niet verwijderen"),
                )
            }
        }
    }

    fun onRsvp(id: Int, status: String) {
        viewModelScope.launch {
            // status is passed through as given; the returned event, with its new attendance,
            // replaces the cached one.
            when (val result = agendaRepository.rsvp(id, status)) {
                is ApiResult.Success -> replaceEvent(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon aanmelding niet bijwerken"),
                )
            }
        }
    }

    fun onRsvpDelete(id: Int) {
        viewModelScope.launch {
            // Withdraws the RSVP and, on failure, shows the same error text as onRsvp.
            when (val result = agendaRepository.deleteRsvp(id)) {
                is ApiResult.Success -> replaceEvent(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon aanmelding niet bijwerken"),
                )
            }
        }
    }

    fun onInvite(id: Int, memberId: Int) {
        viewModelScope.launch {
            // The server returns the event with its updated invite list, which replaces the cached
            // copy.
            when (val result = agendaRepository.invite(id, memberId)) {
                is ApiResult.Success -> replaceEvent(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon lid niet uitnodigen"),
                )
            }
        }
    }

    fun onRemoveAttendee(id: Int, memberId: Int) {
        viewModelScope.launch {
            // Like onInvite, the returned event replaces the cached one; only the error text
            // differs.
            when (val result = agendaRepository.removeAttendee(id, memberId)) {
                is ApiResult.Success -> replaceEvent(result.value)
                is ApiResult.Failure -> _events.trySend(
                    AgendaEvent.Error("Kon deelnemer niet verwijderen"),
                )
            }
        }
    }

    /**
     * Counterpart of replacePoll for events: matches by id, keeps the order, and ignores an
     * updated event that is not in the list.
     */
    private fun replaceEvent(updated: EventDto) {
        _uiState.value = _uiState.value.copy(
            events = _uiState.value.events.map { if (it.id == updated.id) updated else it },
        )
    }
}
