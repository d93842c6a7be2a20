/*
 * Holds the state of a WiFi network screen in one state flow: the list, loaded through WifiApi and
 * ordered by WifiRegels for the current member, plus an optional edit form and an optional network
 * picked for QR display. A form is opened by onNieuw or onBewerk and edited through
 * onFormulierChanged. onOpslaan validates it with WifiRegels, then creates or updates, closes it
 * and reloads the list. Deleting also reloads on success. Server failures become messages, either
 * on the form or in the screen-wide error.
 */
package nl.wellevik.kampvuur.ui.wifi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.wifi.WifiApi
import nl.wellevik.kampvuur.data.wifi.WifiInvoerUitkomst
import nl.wellevik.kampvuur.data.wifi.WifiRegels
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto

/**
 * Presenter voor het live WiFi-overzicht: verse data na elke mutatie. Sorteer- en
 * invoerregels zitten in [WifiRegels].
 */
class WifiNetwerkenViewModel(
    private val api: WifiApi,
    /**
     * Het lid dat is ingelogd; wordt meegegeven aan de sortering in [WifiRegels].
     */
    val currentMemberId: Int,
) : ViewModel() {

    /**
     * The only writable state; every handler replaces it with a copy, and outside code reads it
     * through uiState.
     */
    private val _uiState = MutableStateFlow(WifiNetwerkenUiState())
    val uiState: StateFlow<WifiNetwerkenUiState> = _uiState.asStateFlow()

    init {
        // The list is requested as soon as the view model is created.
        ververs()
    }

    fun ververs() {
        viewModelScope.launch {
            // Only the loading flag changes here, so the earlier list and any earlier error stay
            // visible until the reply arrives.
            _uiState.value = _uiState.value.copy(isLoading = true)
            // On success the error is cleared. On failure the previous list is kept, and the fixed
            // text is used when the failure has no detail.
            when (val r = api.list()) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        netwerken = WifiRegels.gesorteerd(r.value, currentMemberId),
                        isLoading = false,
                        error = null,
                    )
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = r.detail ?: "Kon de netwerken niet laden",
                    )
            }
        }
    }

    fun onNieuw() {
        _uiState.value = _uiState.value.copy(formulier = WifiFormulier())
    }

    fun onBewerk(netwerk: WifiNetworkDto) {
        // Fills the form from an existing network; bewerktId marks it as an edit, so saving
        // updates instead of creating.
        _uiState.value = _uiState.value.copy(
            formulier = WifiFormulier(
                bewerktId = netwerk.id,
                label = netwerk.label,
                ssid = netwerk.ssid,
                // Zonder wachtwoord van de backend blijft het veld leeg.
                wachtwoord = netwerk.password.orEmpty(),
                security = netwerk.security,
                hidden = netwerk.hidden,
            ),
        )
    }

    fun onFormulierChanged(formulier: WifiFormulier) {
        // Any edit clears the form's message, so a validation or server error disappears once the
        // user changes input.
        _uiState.value = _uiState.value.copy(formulier = formulier.copy(fout = null))
    }

    fun onFormulierGesloten() {
        _uiState.value = _uiState.value.copy(formulier = null)
    }

    fun onOpslaan() {
        // Does nothing when no form is open.
        val formulier = _uiState.value.formulier ?: return
        when (
            val uitkomst = WifiRegels.naarRequest(
                label = formulier.label,
                ssid = formulier.ssid,
                wachtwoord = formulier.wachtwoord,
                security = formulier.security,
                hidden = formulier.hidden,
            )
        ) {
            is WifiInvoerUitkomst.Ongeldig ->
                _uiState.value = _uiState.value.copy(
                    formulier = formulier.copy(fout = uitkomst.reden),
                )
            is WifiInvoerUitkomst.Geldig -> viewModelScope.launch {
                // isOpslaan is set only once validation has passed, before the request starts.
                _uiState.value = _uiState.value.copy(
                    formulier = formulier.copy(isOpslaan = true, fout = null),
                )
                // A form with a bewerktId is sent as an update of that id; a new form, whose
                // bewerktId is null, is sent as a create.
                val resultaat: ApiResult<*> = formulier.bewerktId
                    ?.let { api.update(it, uitkomst.request) }
                    ?: api.create(uitkomst.request)
                when (resultaat) {
                    is ApiResult.Success -> {
                        // The form closes before the reload, so the refreshed list shows without
                        // it.
                        _uiState.value = _uiState.value.copy(formulier = null)
                        ververs()
                    }
                    is ApiResult.Failure ->
                        _uiState.value = _uiState.value.copy(
                            formulier = formulier.copy(
                                isOpslaan = false,
                                fout = WifiRegels.foutmelding(resultaat.statusCode, resultaat.detail),
                            ),
                        )
                }
            }
        }
    }

    fun onVerwijder(netwerk: WifiNetworkDto) {
        viewModelScope.launch {
            // A failed delete is shown as the screen-wide error, and the list stays unchanged.
            when (val resultaat = api.delete(netwerk.id)) {
                is ApiResult.Success -> ververs()
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        error = WifiRegels.foutmelding(resultaat.statusCode, resultaat.detail),
                    )
            }
        }
    }

    fun onToonQr(netwerk: WifiNetworkDto?) {
        // Passing null clears the network chosen for QR display.
        _uiState.value = _uiState.value.copy(qrVoor = netwerk)
    }
}
