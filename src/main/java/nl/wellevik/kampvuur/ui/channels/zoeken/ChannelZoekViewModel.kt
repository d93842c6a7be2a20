package nl.wellevik.kampvuur.ui.channels.zoeken

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import nl.wellevik.kampvuur.data.chatzoeken.ChatZoekBeleid
import nl.wellevik.kampvuur.data.chatzoeken.GedeeldSoort
import nl.wellevik.kampvuur.data.chatzoeken.kapZoektermAf

import nl.wellevik.kampvuur.data.chatzoeken.GedeeldItem
import nl.wellevik.kampvuur.data.chatzoeken.ZoekTreffer
import nl.wellevik.kampvuur.data.chatzoeken.ZoekUitkomst

/**
 * State + acties voor het zoek-/gedeeld-blad. Pure state-houder: roept alleen [ChatZoekBeleid]
 * aan. Met "alle kanalen" AAN wordt zonder kanaal-filter op [channelId] gezocht.
 */
class ChannelZoekViewModel(
    private val beleid: ChatZoekBeleid,
    private val channelId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChannelZoekUiState())

    private var zoekGeneratie = 0

    /** De UI-state die het scherm observeert. */
    val uiState: StateFlow<ChannelZoekUiState> = _uiState.asStateFlow()

    /** Pas de zoekterm aan (afgekapt op 100 tekens). */
    fun onZoektermChanged(nieuw: String) {
        _uiState.value = _uiState.value.copy(zoekterm = kapZoektermAf(nieuw, 100), fout = null)
    }

    /**
     * Wis de zoekterm, het gezochte en de treffers.
     * Met andere woorden: terug naar "nog geen zoekopdracht". De overzichten blijven staan.
     */
    fun onZoektermGewist() {
        zoekGeneratie++
        _uiState.value = _uiState.value.copy(
            zoekterm = "",
            gezochtOp = null,
            treffers = emptyList(),
            geenTreffers = false,
            fout = null,
        )
    }

    /** Start een zoekopdracht (vers, zonder offset). */
    fun onZoeken() {
        val huidig = _uiState.value
        if (huidig.bezig) return
        zoekPagina(term = huidig.zoekterm, alleKanalen = huidig.alleKanalen, voorId = null)
    }

    /** Haal de volgende pagina (oudere treffers, voor de laatste treffer) voor "meer treffers". */
    fun onMeerTreffers() {
        val huidig = _uiState.value
        // Blocks overlapping page loads and loads past the end. An empty list has no last hit to
        // page from.
        if (huidig.bezig || huidig.trefferEinde || huidig.treffers.isEmpty()) return
        val term = huidig.gezochtOp ?: return
        // The last hit's messageId is the cursor, so the next page holds only older hits.
        zoekPagina(term, huidig.alleKanalen, huidig.treffers.last().messageId)
    }

    /**
     * Pas de alle-kanalen-schakelaar aan; bij een gezochte term opnieuw zoeken.
     */
    fun onAlleKanalenChanged(alle: Boolean) {
        val huidig = _uiState.value
        if (huidig.bezig) return
        // The switch is stored even when nothing was searched yet. The search then restarts from
        // the first page with the new setting.
        _uiState.value = huidig.copy(alleKanalen = alle)
        val term = huidig.gezochtOp ?: return
        zoekPagina(term, alle, null)
    }

    private fun zoekPagina(term: String, alleKanalen: Boolean, voorId: Int?) {
        // Setting bezig before launching means a second call in the same frame already hits the
        // bezig guard.
        _uiState.value = _uiState.value.copy(bezig = true, fout = null)
        val generatie = zoekGeneratie
        viewModelScope.launch {
            val uitkomst = beleid.zoek(
                term = term,
                channelId = if (alleKanalen) null else channelId,
                voorId = voorId,
            )
            if (generatie != zoekGeneratie) {
                _uiState.value = _uiState.value.copy(bezig = false)
                return@launch
            }
            // Rereads the current state after the suspend instead of reusing an earlier snapshot,
            // so edits made while waiting, such as typing a new term, are kept.
            _uiState.value = _uiState.value.verwerkZoekUitkomst(
                uitkomst = uitkomst,
                term = term,
                isVervolg = voorId != null,
            )
        }
    }

    /**
     * Open een overzicht-tabblad; laadt zodra het geopend wordt. Een al geladen tabblad wordt niet
     * opnieuw opgehaald.
     */
    fun onTabSelected(tab: ZoekTab) {
        _uiState.value = _uiState.value.copy(tab = tab, fout = null)
        val soort = tab.soort ?: return
        val al = _uiState.value.overzichten[soort]
        // Only a tab that already loaded is skipped; an entry that exists but is not loaded is
        // fetched again.
        if (al != null && al.geladen) return
        laadOverzicht(soort, voorId = null)
    }

    /** Haal de volgende pagina voor het actieve overzicht-tabblad op (id-paginering). */
    fun onMeerGedeeld() {
        val huidig = _uiState.value
        val soort = huidig.tab.soort ?: return
        val lijst = huidig.overzichten[soort] ?: return
        if (huidig.bezig || lijst.einde || lijst.items.isEmpty()) return
        // The oldest item loaded so far is the cursor for the next page.
        laadOverzicht(soort, voorId = lijst.items.last().messageId)
    }

    /** De foutbalk is gesloten. */
    fun onFoutGezien() {
        _uiState.value = _uiState.value.copy(fout = null)
    }

    /**
     * Herhaal de laatste actie: het overzicht opnieuw laden bij een actief overzicht-tabblad, of
     * opnieuw zoeken bij het Zoeken-paneel als er al gezocht was.
     */
    fun onOpnieuwProberen() {
        val huidig = _uiState.value
        val soort = huidig.tab.soort
        if (soort == null) {
            // Zoeken-paneel
            if (huidig.gezochtOp != null) onZoeken()
        } else {
            // Reloads from the start (no cursor), replacing the whole list rather than adding a
            // page.
            laadOverzicht(soort, voorId = null)
        }
    }

    private fun laadOverzicht(soort: GedeeldSoort, voorId: Int?) {
        _uiState.value = _uiState.value.copy(bezig = true, fout = null)
        viewModelScope.launch {
            val uitkomst = beleid.gedeeld(channelId = channelId, soort = soort, voorId = voorId)
            _uiState.value = _uiState.value.verwerkGedeeldUitkomst(
                uitkomst = uitkomst,
                soort = soort,
                isVervolg = voorId != null,
            )
        }
    }
}

/**
 * Follow-up pages append to the current hits; a fresh search replaces them. The empty flag is only
 * set by a first page with no items.
 */
internal fun ChannelZoekUiState.verwerkZoekUitkomst(
  uitkomst: ZoekUitkomst<ZoekTreffer>,
  term: String,
  isVervolg: Boolean,
): ChannelZoekUiState =
  when (uitkomst) {
    is ZoekUitkomst.Pagina ->
      copy(
        bezig = false,
        gezochtOp = term,
        treffers = if (isVervolg) treffers + uitkomst.items else uitkomst.items,
        trefferEinde = uitkomst.einde,
        geenTreffers = !isVervolg && uitkomst.items.isEmpty(),
        fout = null,
      )
    // A too-short term clears earlier hits and marks the search finished and empty, so no
    // follow-up page is requested.
    ZoekUitkomst.TeKort ->
      copy(
        bezig = false,
        gezochtOp = term,
        treffers = emptyList(),
        trefferEinde = true,
        geenTreffers = true,
      )
    ZoekUitkomst.Bezig -> copy(bezig = false)
    is ZoekUitkomst.Fout -> copy(bezig = false, fout = uitkomst.melding)
  }

internal fun ChannelZoekUiState.verwerkGedeeldUitkomst(
  uitkomst: ZoekUitkomst<GedeeldItem>,
  soort: GedeeldSoort,
  isVervolg: Boolean,
): ChannelZoekUiState =
  when (uitkomst) {
    is ZoekUitkomst.Pagina -> {
      // A tab with no earlier state starts from an empty list, so a follow-up page for it simply
      // becomes its first items.
      val huidig = overzichten[soort] ?: GedeeldLijst()
      copy(
        bezig = false,
        overzichten =
          overzichten +
            (soort to
              GedeeldLijst(
                items = if (isVervolg) huidig.items + uitkomst.items else uitkomst.items,
                einde = uitkomst.einde,
                geladen = true,
              )),
        fout = null,
      )
    }
    // TeKort and Bezig leave the tab's items, end flag and loaded flag untouched; only the loading
    // indicator is cleared.
    ZoekUitkomst.TeKort, ZoekUitkomst.Bezig -> copy(bezig = false)
    is ZoekUitkomst.Fout -> copy(bezig = false, fout = uitkomst.melding)
  }
