package nl.wellevik.kampvuur.ui.dm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.dm.DmPairingNewDeviceSession
import nl.wellevik.kampvuur.data.dm.DmPairingOldDeviceSession
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * ViewModel van de scannende kant van het koppelen:
 *
 * 1. [onQrGescand] — de scan geeft de koppel-QR (koppel_id + sleuteldata); daarmee
 *    wordt een antwoord voorbereid en naar de server gestuurd
 *    ([DmRepository.prepareOldDeviceResponse] →
 *    [DmRepository.submitOldDeviceResponse]);
 * 2. [DmPairingScanStep.GETOOND] — toont de bevestigingscode om te vergelijken;
 * 3. [onCodeWijktAf] — de codes wijken af: de server-koppeling wordt afgebroken
 *    en de stap gaat naar een fout.
 */
class DmPairingScanViewModel(
    private val dmRepository: DmRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DmPairingScanUiState())
    val uiState: StateFlow<DmPairingScanUiState> = _uiState.asStateFlow()

    private var koppelId: String? = null

    /**
     * Een gescande QR — alleen een geldige koppel-QR wordt verwerkt; alles anders
     * krijgt een foutmelding.
     */
    fun onQrGescand(text: String) {
        // A null from parseQrPayload means the text is not a pairing QR; the screen then goes
        // straight to the error step and nothing is sent to the server.
        val (id, dek) = DmPairingNewDeviceSession.parseQrPayload(text)
            ?: run {
                _uiState.value = _uiState.value.copy(
                    step = DmPairingScanStep.FOUT,
                    fout = "Dit is geen geldige koppel-QR",
                )
                return
            }
        // The response is prepared synchronously before any state change, so the confirmation code
        // shown later comes from this exact session.
        val session = dmRepository.prepareOldDeviceResponse(id, dek)
        // Remembered so a mismatch can cancel this pairing on the server; it is cleared again on
        // mismatch and on a fresh scan.
        koppelId = id
        _uiState.value = _uiState.value.copy(step = DmPairingScanStep.VERSTUREN, fout = null)
        // Sending runs in viewModelScope, so it stops with the ViewModel; the step stays VERSTUREN
        // until the result arrives.
        viewModelScope.launch { submit(session) }
    }

    private suspend fun submit(session: DmPairingOldDeviceSession) {
        // The confirmation code is only shown once the server has accepted the response; on
        // failure the server's detail text is preferred over the generic message.
        when (val result = dmRepository.submitOldDeviceResponse(session)) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                step = DmPairingScanStep.GETOOND,
                bevestigingscode = session.confirmationCode,
            )
            is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                step = DmPairingScanStep.FOUT,
                fout = result.detail
                    ?: "Versturen is mislukt — scan opnieuw, de koppeling kan intussen verlopen zijn",
            )
        }
    }

    /**
     * De codes wijken af. De bijbehorende server-koppeling wordt afgebroken
     * (fire-and-forget).
     */
    fun onCodeWijktAf() {
        val id = koppelId
        koppelId = null
        // The whole state is replaced rather than copied, so a confirmation code shown earlier no
        // longer appears.
        _uiState.value = DmPairingScanUiState(
            step = DmPairingScanStep.FOUT,
            fout = "De codes kwamen niet overeen — de koppeling is afgebroken",
        )
        if (id != null) {
            // Cancelling is fire-and-forget: its result is ignored and the error step is already
            // shown before it runs.
            viewModelScope.launch { dmRepository.cancelPairing(id) }
        }
    }

    fun onScanGeannuleerd() {
        // Bewust niets.
    }

    fun onOpnieuwScannen() {
        koppelId = null
        _uiState.value = DmPairingScanUiState()
    }
}
