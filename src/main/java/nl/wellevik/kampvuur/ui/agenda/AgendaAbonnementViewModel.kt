/*
 * Holds the screen state for agenda subscriptions and sends every server call's outcome into a
 * single StateFlow. Loading starts on creation with ververs, which swaps in the whole list. Every
 * other action goes through handeling, which marks the source as busy, awaits the api call and
 * swaps only the returned entry into the list by its bron. Renewing and revoking take two steps: a
 * request stores the source as pending confirmation, and only the matching confirm call contacts
 * the api.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.agenda.AgendaAbonnementApi
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AgendaBronDto

/**
 * Eigen agenda-abonnementen en vaste voorkeuren (F1, verjaardagen).
 * Werkt via [nl.wellevik.kampvuur.data.agenda.AgendaAbonnementApi];
 * elke wijziging vervangt de bijbehorende [AgendaBronDto] in de lijst.
 */
class AgendaAbonnementViewModel(
    private val api: AgendaAbonnementApi,
) : ViewModel() {

    /**
     * Every change writes a copied state here, and readers see it only through the read-only
     * uiState below.
     */
    private val _uiState = MutableStateFlow(AgendaAbonnementUiState())
    val uiState: StateFlow<AgendaAbonnementUiState> = _uiState.asStateFlow()

    init {
        // The list is fetched as soon as the ViewModel exists, so the screen needs no separate
        // start call.
        ververs()
    }

    fun ververs() {
        viewModelScope.launch {
            // isLaden stays true until verwerk handles the result, whether it succeeds or fails.
            _uiState.value = _uiState.value.copy(isLaden = true)
            verwerk(api.list())
        }
    }

    fun onAanmelden(bron: AgendaBronDto) =
        handeling(bron) { api.aanmaken(bron.bron) }

    fun onVernieuwGevraagd(bron: AgendaBronDto) {
        _uiState.value = _uiState.value.copy(vernieuwBevestiging = bron)
    }

    fun onVernieuwBevestigd() {
        // Without a pending request nothing happens; the pending value is cleared before the call,
        // so the dialog closes even if the call fails.
        val bron = _uiState.value.vernieuwBevestiging ?: return
        _uiState.value = _uiState.value.copy(vernieuwBevestiging = null)
        handeling(bron) { api.vernieuwen(bron.bron) }
    }

    fun onIntrekGevraagd(bron: AgendaBronDto) {
        _uiState.value = _uiState.value.copy(intrekBevestiging = bron)
    }

    fun onIntrekBevestigd() {
        val bron = _uiState.value.intrekBevestiging ?: return
        _uiState.value = _uiState.value.copy(intrekBevestiging = null)
        handeling(bron) { api.intrekken(bron.bron) }
    }

    fun onBevestigingGeannuleerd() {
        _uiState.value = _uiState.value.copy(
            vernieuwBevestiging = null,
            intrekBevestiging = null,
        )
    }

    fun onVerjaardagenErbij(bron: AgendaBronDto, aan: Boolean) =
        handeling(bron) { api.zetVerjaardagen(bron.bron, aan) }

    fun onF1Erbij(bron: AgendaBronDto, aan: Boolean) =
        handeling(bron) { api.zetF1(bron.bron, aan) }

    private fun handeling(
        bron: AgendaBronDto,
        block: suspend () -> ApiResult<AgendaBronDto>,
    ) {
        viewModelScope.launch {
            // bezigMetBron holds one name only: if two actions overlap, the later one replaces it
            // and the first to finish sets it back to null.
            _uiState.value = _uiState.value.copy(foutTekst = null, bezigMetBron = bron.bron)
            when (val result = block()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    bronnen = vervang(_uiState.value.bronnen, result.value),
                    foutTekst = null,
                    bezigMetBron = null,
                )
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    foutTekst = result.foutTekst(),
                    bezigMetBron = null,
                )
            }
        }
    }

    /**
     * Vervangt de bron met dezelfde naam door de bijgewerkte voorstelling.
     */
    private fun vervang(
        bronnen: List<AgendaBronDto>,
        bijgewerkt: AgendaBronDto,
    ): List<AgendaBronDto> = bronnen.map { bron ->
        if (bron.bron == bijgewerkt.bron) bijgewerkt else bron
    }

    private fun verwerk(result: ApiResult<List<AgendaBronDto>>) {
        // On failure the earlier bronnen stay in place, so a failed refresh keeps the last loaded
        // list visible next to the error text.
        _uiState.value = when (result) {
            is ApiResult.Success -> _uiState.value.copy(
                bronnen = result.value,
                isLaden = false,
                foutTekst = null,
                bezigMetBron = null,
            )
            is ApiResult.Failure -> _uiState.value.copy(
                isLaden = false,
                foutTekst = result.foutTekst(),
                bezigMetBron = null,
            )
        }
    }

    /** Het detail van de fout, of een algemene melding als dat ontbreekt. */
    private fun ApiResult.Failure.foutTekst(): String =
        detail ?: "Dat lukte niet. Probeer het zo nog eens."
}
