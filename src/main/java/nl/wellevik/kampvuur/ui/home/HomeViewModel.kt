/*
 * Builds the dashboard state by starting several independent repository reads in parallel and
 * publishing every card at once as one HomeUiState. A refresh runs right after construction and
 * then again through pollZolangVoorgrond, which is given the voorgrond flow and 15_000. Each card
 * is a HomeBlock: Loaded, where a null value means there is nothing to show, or Failed with the
 * failure detail. A failed read therefore affects only its own card. The month card may make one
 * follow-up request before the state is published.
 */
package nl.wellevik.kampvuur.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.activity.ActivityRepository
import nl.wellevik.kampvuur.data.agenda.AgendaRepository
import nl.wellevik.kampvuur.data.games.GamesRepository
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.polls.PollsRepository
import nl.wellevik.kampvuur.data.stats.StatsRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.voice.VoiceRepository
import nl.wellevik.kampvuur.network.dto.MonthlyStatsDto

/**
 * Aggregates the reads for the dashboard. Cards render: voice participants, next event, open quiz,
 * activity feed, pending polls, month overview, and in January the wrapped callout.
 */
class HomeViewModel(
    private val voiceRepository: VoiceRepository,
    private val agendaRepository: AgendaRepository,
    private val gamesRepository: GamesRepository,
    private val activityRepository: ActivityRepository,
    private val pollsRepository: PollsRepository,
    private val statsRepository: StatsRepository,
    private val currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {
    /**
     * Only refresh writes this, and it replaces the whole state each time. The UI reads the
     * read-only view below.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            refresh()
            // The first refresh finishes before polling starts, so the screen gets data straight
            // away. The polled refreshes run in this same coroutine, after the initial one.
            pollZolangVoorgrond(voorgrond, 15_000) { refresh() }
        }
    }

    /**
     * Runs in a separate coroutine, so it can overlap a polled refresh. Whichever finishes last
     * sets the state.
     */
    fun retry() {
        viewModelScope.launch { refresh() }
    }

    /**
     * Refresh: launch independent reads in parallel, then publish all cards at once.
     */
    internal suspend fun refresh() {
        // Independent reads run concurrently; the yearly stats are only fetched in January.
        val voiceD = viewModelScope.async { voiceRepository.getPresence() }
        val eventsD = viewModelScope.async { agendaRepository.getEvents() }
        val quizD = viewModelScope.async { gamesRepository.getOpenSessions() }
        val activityD = viewModelScope.async { activityRepository.getFeed(limit = 3) }
        val pendingPollsD = viewModelScope.async { pollsRepository.getPendingPolls() }
        val datePollsD = viewModelScope.async { agendaRepository.getDatePolls() }
        val monthD = viewModelScope.async { statsRepository.getMonthly() }
        // The January check uses the device's current date. In any other month yearD is null and
        // the wrapped card becomes Loaded(null).
        val yearD = if (LocalDate.now().monthValue == 1) viewModelScope.async { statsRepository.getYearly() } else null
        // Waits for every read before any card is built. The await calls below then return results
        // that are already complete.
        awaitAll(voiceD, eventsD, quizD, activityD, pendingPollsD, datePollsD, monthD)
        // The yearly read is awaited on its own because it may be null.
        Unit.also { yearD?.await() }
        // Captured once, so every event is compared against the same instant.
        val now = OffsetDateTime.now()
        val state = _uiState

        // Shows the first channel that has participants, or null when every channel is empty.
        val voice =
            when (val r = voiceD.await()) {
                is ApiResult.Success ->
                    HomeBlock.Loaded(r.value.channels.firstOrNull { c -> c.participants.isNotEmpty() })
                is ApiResult.Failure -> HomeBlock.Failed(r.detail)
            }
        // Events whose startsAt fails to parse are dropped rather than failing the card. Of the
        // future events, the one with the smallest startsAt string is chosen.
        val nextEvent =
            when (val r = eventsD.await()) {
                is ApiResult.Success ->
                    HomeBlock.Loaded(
                        r.value
                            .filter { e -> runCatching { OffsetDateTime.parse(e.startsAt).isAfter(now) }.getOrDefault(false) }
                            .minByOrNull { e -> e.startsAt },
                    )
                is ApiResult.Failure -> HomeBlock.Failed(r.detail)
            }
        // The descending sort on a boolean puts active sessions first and keeps the original order
        // otherwise. For example, [waiting A, active B] yields B, and a list with only waiting
        // sessions yields the first waiting one.
        val openQuiz =
            when (val r = quizD.await()) {
                is ApiResult.Success ->
                    HomeBlock.Loaded(
                        r.value
                            .sortedByDescending { s -> s.status == "active" }
                            .firstOrNull { s -> s.status == "active" || s.status == "waiting" },
                    )
                is ApiResult.Failure -> HomeBlock.Failed(r.detail)
            }
        // An empty feed becomes Loaded(null), so the card has nothing to show instead of an empty
        // list.
        val activity =
            when (val r = activityD.await()) {
                is ApiResult.Success -> HomeBlock.Loaded(r.value.ifEmpty { null })
                is ApiResult.Failure -> HomeBlock.Failed(r.detail)
            }
        val forYou = buildPendingForYou(pendingPollsD.await(), datePollsD.await(), currentMemberId)
        val monthOverview = buildMonthOverview(monthD.await())
        val wrapped =
            when (val r = yearD?.await()) {
                is ApiResult.Success -> HomeBlock.Loaded(r.value)
                is ApiResult.Failure -> HomeBlock.Failed(r.detail)
                // Reached outside January, when no yearly request was made.
                null -> HomeBlock.Loaded(null)
            }
        // A single assignment, so collectors never see a mix of old and new cards.
        state.value = HomeUiState(voice, nextEvent, openQuiz, activity, forYou, monthOverview, wrapped)
    }

    /**
     * "Deze maand tot nu toe": if the current month has no tracks added, show the previous month.
     * One extra request only in that empty case; otherwise the current-month result is used as is.
     */
    private suspend fun buildMonthOverview(monthly: ApiResult<MonthlyStatsDto>): HomeBlock<MonthlyStatsDto> =
        when (monthly) {
            is ApiResult.Failure -> HomeBlock.Failed(monthly.detail)
            is ApiResult.Success -> {
                val current = monthly.value
                // Any nonzero count keeps the current month and makes no extra request.
                if (current.tracksAdded != 0) {
                    HomeBlock.Loaded(current)
                } else {
                    val prev = current.prev
                    // For example, if this month has 0 tracks, the month given by prev is fetched.
                    // If that request fails, the card still shows the empty current month rather
                    // than Failed.
                    when (val prevResult = statsRepository.getMonthly(prev.year, prev.month)) {
                        is ApiResult.Success -> HomeBlock.Loaded(prevResult.value)
                        is ApiResult.Failure -> HomeBlock.Loaded(current) // fall back to this month
                    }
                }
            }
        }
}
