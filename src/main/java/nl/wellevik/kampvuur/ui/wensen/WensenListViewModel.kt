package nl.wellevik.kampvuur.ui.wensen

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
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.wensen.WensStemResult
import nl.wellevik.kampvuur.data.wensen.WensenNieuwsController
import nl.wellevik.kampvuur.data.wensen.WensenRepository
import nl.wellevik.kampvuur.network.dto.WensOut

/**
 * The overzicht is refreshed every 30 seconds.
 */
private const val POLL_INTERVAL_MS = 30_000L

/**
 * ViewModel van het "Wensen"-scherm: het wensen-overzicht met filters, stemmen (met ruilen als het
 * tegoed vol is), volgen en het herschikken van de lijst.
 */
class WensenListViewModel(
    private val wensenRepository: WensenRepository,
    private val wensenNieuwsController: WensenNieuwsController,
    private val currentMemberRole: String,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    /**
     * Only the exact role string "admin" turns on admin mode, and this is fixed for the
     * ViewModel's lifetime.
     */
    private val _uiState = MutableStateFlow(WensenListUiState(isAdmin = currentMemberRole == "admin"))
    val uiState: StateFlow<WensenListUiState> = _uiState.asStateFlow()

    /** Eenmalige gebeurtenissen (fouten). */
    private val _events = Channel<WensenListEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, so an error is shown once even if the
     * screen collects again.
     */
    val events: Flow<WensenListEvent> = _events.receiveAsFlow()

    init {
        // Laad de lijst en vernieuw het overzicht elke 30 seconden zolang de app op de voorgrond staat.
        viewModelScope.launch {
            load()
            // The first load runs before polling starts, so the screen does not wait 30 seconds
            // for data.
            pollZolangVoorgrond(voorgrond, 30_000L) { load() }
        }
        // Meld het bezoek los van de poll en laat de nieuws-controller weten dat de wensen bekeken zijn.
        viewModelScope.launch { wensenRepository.meldBezoek() }
        // This runs synchronously while the ViewModel is created, before either launched job has
        // finished.
        wensenNieuwsController.notifyVisited()
    }

    /** Laden/vernieuwen van het wensen-overzicht; de keuzelijsten worden alleen opgehaald zolang ze ontbreken. */
    fun load() {
        viewModelScope.launch {
            // The full spinner shows only on the first load; later polls keep the old overview
            // visible and only clear the previous error.
            _uiState.value = _uiState.value.copy(isLoading = _uiState.value.overzicht == null, error = null)
            val overzicht = wensenRepository.getOverzicht()
            // Keuzelijsten maar één keer ophalen, niet bij elke poll opnieuw.
            val keuzes = if (_uiState.value.keuzes != null) ApiResult.Success(_uiState.value.keuzes!!)
                         else wensenRepository.getKeuzes()
            // A failed keuzes fetch does not block the overview, and it is retried on the next
            // load because keuzes stays null.
            when (overzicht) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    overzicht = overzicht.value,
                    keuzes = (keuzes as? ApiResult.Success)?.value ?: _uiState.value.keuzes,
                )
                is ApiResult.Failure -> _uiState.value =
                    _uiState.value.copy(isLoading = false, error = overzicht.detail ?: "Kon de lijst niet laden")
            }
        }
    }

    fun onSelectSoort(soort: String?) {
        _uiState.value = _uiState.value.copy(soortFilter = soort)
    }

    fun onSelectOnderdeel(onderdeel: String?) {
        _uiState.value = _uiState.value.copy(onderdeelFilter = onderdeel)
    }

    fun onSelectSortering(sortering: String) {
        _uiState.value = _uiState.value.copy(sortering = sortering)
    }

    /** Stem/verander/weg: `niveau` null = weghalen. Is je tegoed vol, dan opent de ruil-keuze. */
    fun onVote(wens: WensOut, niveau: Int?) {
        viewModelScope.launch {
            // A null niveau means withdrawing the vote, which uses a separate call and never opens
            // the ruil choice.
            if (niveau == null) {
                when (val resultaat = wensenRepository.verwijderStem(wens.id)) {
                    is ApiResult.Success -> load()
                    is ApiResult.Failure -> _events.trySend(
                        WensenListEvent.Error(resultaat.detail ?: "Kon je stem niet intrekken")
                    )
                }
                // Without this return the withdrawal would fall through and also send a vote with
                // a null level.
                return@launch
            }
            when (val resultaat = wensenRepository.stem(wens.id, niveau)) {
                is WensStemResult.Success -> load()
                is WensStemResult.TegoedOp -> _uiState.value = _uiState.value.copy(
                    ruilContext = WensenRuilContext(
                        wens.id,
                        wens.titel,
                        niveau,
                        resultaat.fout,
                    ),
                )
                is WensStemResult.Failure -> _events.trySend(
                    WensenListEvent.Error(resultaat.detail ?: "Kon je stem niet opslaan")
                )
            }
        }
    }

    /** Kies welke wens je inruilt → opnieuw stemmen voor de gekozen wens met die ruil. */
    fun onKiesRuil(ruilInWensId: Int) {
        // Without an open ruil choice there is nothing to retry, so a stray call does nothing.
        val context = _uiState.value.ruilContext ?: return
        // The dialog closes before the request, so a second tap cannot send the same ruil twice;
        // on failure it stays closed and only an error event is sent.
        _uiState.value = _uiState.value.copy(ruilContext = null)
        viewModelScope.launch {
            when (val resultaat = wensenRepository.stem(context.wensId, context.niveau, ruilInWensId)) {
                is WensStemResult.Success -> load()
                is WensStemResult.TegoedOp -> _events.trySend(WensenListEvent.Error("Dat tegoed zit ook al vol"))
                is WensStemResult.Failure -> _events.trySend(
                    WensenListEvent.Error(resultaat.detail ?: "Kon niet ruilen")
                )
            }
        }
    }

    fun onDismissRuilDialog() {
        _uiState.value = _uiState.value.copy(ruilContext = null)
    }

    fun onToggleFollow(wens: WensOut) {
        viewModelScope.launch {
            // The new follow state is the inverse of the shown one, so a stale list can send the
            // same state twice.
            when (val resultaat = wensenRepository.volgen(wens.id, !wens.volgtJe)) {
                is ApiResult.Success -> load()
                is ApiResult.Failure -> _events.trySend(WensenListEvent.Error(resultaat.detail ?: "Kon dit niet wijzigen"))
            }
        }
    }

    /**
     * Verplaats een wens op de lijst met `delta` posities en bewaar de nieuwe volgorde op de server;
     * daarna wordt het overzicht opnieuw geladen.
     */
    fun onMoveInLijst(wensId: Int, delta: Int) {
        val overzicht = _uiState.value.overzicht ?: return
        val lijst = overzicht.blokken?.opDeLijst ?: return
        val index = lijst.indexOfFirst { it.id == wensId }
        val nieuweIndex = index + delta
        // An unknown wensId gives index -1, and a move past either end is dropped here, so nothing
        // is sent to the server; with 3 items, index 2 and delta +1 gives 3, which is outside
        // 0..2.
        if (index < 0 || nieuweIndex !in lijst.indices) return
        val nieuw = lijst.toMutableList().apply {
            // Removing first and then inserting at nieuweIndex lands the item exactly delta places
            // away: moving index 0 by +1 in [a, b, c] gives [b, a, c].
            val verplaatst = removeAt(index)
            add(nieuweIndex, verplaatst)
        }
        viewModelScope.launch {
            // The full new order of ids is sent, not just the moved one; the screen keeps the old
            // order until the reload that follows success.
            when (val resultaat = wensenRepository.zetVolgorde(nieuw.map { it.id })) {
                is ApiResult.Success -> load()
                is ApiResult.Failure -> _events.trySend(WensenListEvent.Error(resultaat.detail ?: "Kon de volgorde niet wijzigen"))
            }
        }
    }
}
