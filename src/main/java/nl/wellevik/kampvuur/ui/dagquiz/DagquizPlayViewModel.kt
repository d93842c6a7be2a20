/*
 * Runs one day-quiz session against DagquizApi and publishes it as a state flow plus a one-shot
 * event channel. Loading today's status picks the next level; the stake level first asks for a
 * stake choice, then each level is sharpened on the server, which starts a local countdown while
 * the question is polled. A shown question gets a local seconds counter, and an answer stops it
 * and shows the result. Verder moves to the next level or emits NaarUitslag. Each ticker job is
 * cancelled before being replaced, and a tick writes only if the state still matches its level or
 * question.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import nl.wellevik.kampvuur.data.dagquiz.DagquizApi
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.DagquizVraagDto

private const val SECONDENTELLER_INTERVAL_MS = 1000L

private const val VRAAG_POLL_INTERVAL_MS = 350L

class DagquizPlayViewModel(
  private val dagquizApi: DagquizApi,
) : ViewModel() {

  private val _state = MutableStateFlow<DagquizPlayState>(DagquizPlayState.Laden)
  val state: StateFlow<DagquizPlayState> = _state.asStateFlow()

  /**
   * Buffered so trySend does not fail while the screen is not collecting; receiveAsFlow hands each
   * event to one collector once.
   */
  private val _events = Channel<DagquizPlayEvent>(Channel.BUFFERED)
  val events: Flow<DagquizPlayEvent> = _events.receiveAsFlow()

  /**
   * Placeholders until getVandaag succeeds and overwrites them along with basispunten.
   */
  private var inzetNiveau: String = "hard"
  private var inzetFactor: Int = 2
  private var basispunten: Map<String, Int> = emptyMap()
  private var aftellingJob: Job? = null
  private var secondentellerJob: Job? = null

  init {
    laadVandaag()
  }

  fun onRetry() {
    laadVandaag()
  }

  /**
   * Also serves as session recovery: both tickers are stopped first so no old tick runs during the
   * reload, then the server's volgendNiveau decides where play resumes.
   */
  private fun laadVandaag() {
    aftellingJob?.cancel()
    secondentellerJob?.cancel()
    _state.value = DagquizPlayState.Laden
    viewModelScope.launch {
      when (val res = dagquizApi.getVandaag()) {
        is ApiResult.Success -> {
          val vandaag = res.value
          inzetNiveau = vandaag.inzetNiveau
          inzetFactor = vandaag.inzetFactor
          basispunten = vandaag.basispunten
          val volgend = vandaag.volgendNiveau
          when {
            // A finished day or a missing next level both go straight to the result screen without
            // leaving Laden.
            vandaag.afgerond || volgend == null -> _events.trySend(DagquizPlayEvent.NaarUitslag)
            else -> beginNiveau(volgend)
          }
        }
        is ApiResult.Failure ->
          _state.value = DagquizPlayState.Fout(res.detail ?: "Kon de dagquiz niet laden")
      }
    }
  }

  /** Start het (volgende) niveau: inzet-keuze voor het inzet-niveau, anders direct scherpstellen. */
  private fun beginNiveau(niveau: String) {
    // Only the server's stake level asks for a choice; a level missing from basispunten shows 0
    // points.
    if (niveau == inzetNiveau) {
      _state.value = DagquizPlayState.InzetKeuze(
        niveau = niveau,
        basispunten = basispunten[niveau] ?: 0,
        inzetFactor = inzetFactor,
      )
    } else {
      startScherpstellen(niveau, inzet = false)
    }
  }

  /** Speler kiest na de inzet-vraag (verdubbelen ja of nee). */
  fun onInzetGekozen(niveau: String, inzet: Boolean) {
    startScherpstellen(niveau, inzet)
  }

  private fun startScherpstellen(niveau: String, inzet: Boolean) {
    viewModelScope.launch {
      when (val res = dagquizApi.scherpstel(niveau, inzet)) {
        is ApiResult.Success -> {
          val scherpstel = res.value
          beginAftellen(niveau, scherpstel.secondenTotStart, scherpstel.aftellingSeconden)
          // beginAftellen launches its own job and returns at once, so polling runs alongside the
          // countdown in this coroutine.
          pollVraag(niveau)
        }
        is ApiResult.Failure -> when {
          // 503 and the two 409 cases are told apart by status and detail; a 409 that is not
          // al_afgerond reloads today's status to resync.
          res.statusCode == 503 -> _state.value = DagquizPlayState.VoorraadOp
          res.statusCode == 409 && res.detail == "al_afgerond" ->
            _events.trySend(DagquizPlayEvent.NaarUitslag)
          res.statusCode == 409 -> laadVandaag() // sessie herstellen
          else -> _state.value = DagquizPlayState.Fout(res.detail ?: "Kon niet scherpstellen")
        }
      }
    }
  }

  private fun beginAftellen(niveau: String, secondenTotStart: Double, aftellingSeconden: Int) {
    aftellingJob?.cancel()
    // Rounds up and clamps, e.g. 2.3 seconds shows 3, while -1.2 gives 0 and the loop below never
    // runs.
    var resterend = ceil(secondenTotStart).toInt().coerceAtLeast(0)
    _state.value = DagquizPlayState.Aftellen(niveau, resterend, aftellingSeconden)
    aftellingJob = viewModelScope.launch {
      while (isActive && resterend > 0) {
        delay(1000)
        resterend = (resterend - 1).coerceAtLeast(0)
        val eerder = _state.value
        // Skips the write if a question or error has already replaced this countdown, so a late
        // tick cannot bring it back.
        if (eerder is DagquizPlayState.Aftellen && eerder.niveau == niveau) {
          _state.value = eerder.copy(secondenResterend = resterend)
        }
      }
    }
  }

  /** Poll de vraag zolang de backend 425 (nog in aftelling) geeft. */
  private suspend fun pollVraag(niveau: String) {
    // Ends only on success or a non-425 failure, retrying every 350 ms; cancelling viewModelScope
    // stops it at the delay.
    while (true) {
      when (val res = dagquizApi.getVraag(niveau)) {
        is ApiResult.Success -> {
          aftellingJob?.cancel() // vangnet: toon de vraag nooit ín het aftellen
          toonVraag(res.value)
          return
        }
        is ApiResult.Failure ->
          if (res.statusCode == 425) {
            delay(350)
          } else {
            // The countdown is stopped so it cannot overwrite the error.
            aftellingJob?.cancel()
            _state.value = DagquizPlayState.Fout(res.detail ?: "Kon de vraag niet ophalen")
            return
          }
      }
    }
  }

  /**
   * Cancels the previous counter first so two tickers never advance the same question.
   */
  private fun toonVraag(vraag: DagquizVraagDto) {
    secondentellerJob?.cancel()
    _state.value = DagquizPlayState.Vraag(
      niveau = vraag.niveau,
      vraagId = vraag.vraagId,
      vraag = vraag.vraag,
      opties = vraag.opties,
      basispunten = vraag.basispunten,
      inzet = vraag.inzet,
      secondenBezig = vraag.secondenBezig,
    )
    // Lokale secondenteller: telt elke seconde op zolang deze vraag getoond wordt.
    var bezig = vraag.secondenBezig
    // Starts from the server's elapsed time, e.g. 4.2 becomes 5.2, then 6.2, about once a second.
    secondentellerJob = viewModelScope.launch {
      while (isActive) {
        delay(1000)
        bezig += 1.0
        val eerder = _state.value
        if (eerder is DagquizPlayState.Vraag && eerder.vraagId == vraag.vraagId) {
          _state.value = eerder.copy(secondenBezig = bezig)
        }
      }
    }
  }

  fun onAntwoord(gekozenIndex: Int) {
    val huidige = _state.value
    // Setting versturen before launching makes a second tap return here.
    if (huidige !is DagquizPlayState.Vraag || huidige.versturen) return
    _state.value = huidige.copy(versturen = true)
    viewModelScope.launch {
      when (val res = dagquizApi.antwoord(huidige.niveau, gekozenIndex)) {
        is ApiResult.Success -> {
          secondentellerJob?.cancel()
          _state.value = DagquizPlayState.Beantwoord(
            niveau = huidige.niveau,
            gekozenIndex = gekozenIndex,
            opties = huidige.opties,
            result = res.value,
          )
        }
        is ApiResult.Failure -> when {
          // Any other failure reloads the session, which replaces this Vraag state with Laden.
          res.statusCode == 409 && res.detail == "al_afgerond" ->
            _events.trySend(DagquizPlayEvent.NaarUitslag)
          else -> laadVandaag() // sessie herstellen
        }
      }
    }
  }

  /** Speler tikt "Verder": naar het volgende niveau of de einduitslag. */
  fun onVerder() {
    val huidige = _state.value
    // Taps outside an answered result do nothing.
    if (huidige !is DagquizPlayState.Beantwoord) return
    val volgend = huidige.result.volgendNiveau
    when {
      huidige.result.afgerond || volgend == null ->
        _events.trySend(DagquizPlayEvent.NaarUitslag)
      else -> beginNiveau(volgend)
    }
  }

  /**
   * Stops both tickers when the view model is cleared.
   */
  override fun onCleared() {
    aftellingJob?.cancel()
    secondentellerJob?.cancel()
  }
}
