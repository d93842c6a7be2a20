/*
 * Runs the new-device side of DM pairing. It starts a session through the repository and shows its
 * QR payload, then polls the pairing status every second until the other side is ready or the
 * validity window runs out. Once the server supplies the sender key, it derives a confirmation
 * code and waits for the user's verdict. A match completes pairing through the repository; a
 * mismatch cancels the session on the server. Every step is published by replacing or copying the
 * single state object behind uiState.
 */
package nl.wellevik.kampvuur.ui.dm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Base64
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dm.DmPairingNewDeviceSession
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.DmKoppelStatusOut

class DmPairingNewDeviceViewModel(private val dmRepository: DmRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(DmPairingNewDeviceUiState())
    val uiState: StateFlow<DmPairingNewDeviceUiState> = _uiState.asStateFlow()

    /**
     * Set only after a successful start; onCodeBevestigd needs it, and while it is null there is
     * nothing to poll or cancel.
     */
    private var session: DmPairingNewDeviceSession? = null
    /**
     * Kept so that a restart or onCleared can stop the running poll.
     */
    private var pollJob: Job? = null
    // Bewaard tot de gebruiker de koppeling bevestigt.
    private var pendingStatusForConfirmation: DmKoppelStatusOut? = null

    init {
        start()
    }

    /**
     * Calling this again cancels any running poll and replaces the whole state, so an earlier code
     * or error is dropped.
     */
    fun start() {
        pollJob?.cancel()
        _uiState.value = DmPairingNewDeviceUiState(
            step = DmPairingNewDeviceStep.STARTEN,
            bezig = true,
        )
        viewModelScope.launch {
            when (val result = dmRepository.startPairingAsNewDevice()) {
                is ApiResult.Success -> {
                    session = result.value
                    _uiState.value = DmPairingNewDeviceUiState(
                        step = DmPairingNewDeviceStep.WACHTEN,
                        qrPayload = result.value.qrPayload,
                        resterendeSeconden = result.value.geldigSeconden,
                    )
                    // Started only after session is assigned, because pollLoop reads it first; as
                    // a child of a viewModelScope coroutine it ends with that scope.
                    pollJob = launch { pollLoop() }
                }
                is ApiResult.Failure -> _uiState.value = DmPairingNewDeviceUiState(
                    step = DmPairingNewDeviceStep.FOUT,
                    fout = result.detail ?: "Kon de koppeling niet starten",
                )
            }
        }
    }

    private suspend fun pollLoop() {
        val current = session ?: return
        // Countdown in seconds. For example, resterendeSeconden = 120 gives at most 120 polls, about
        // two minutes.
        var resterend = current.geldigSeconden
        // Elke seconde de status opvragen tot de sessie verloopt.
        while (resterend > 0) {
            // Waiting before each request means the first poll happens one second after the QR
            // code appears.
            delay(1000)
            resterend -= 1.coerceAtLeast(1)
            when (val result = dmRepository.pollPairingStatus(current.koppelId)) {
                is ApiResult.Success -> {
                    if (result.value.klaar) {
                        val afzenderSleutelB64 = result.value.afzenderSleutel
                        if (afzenderSleutelB64 == null) {
                            _uiState.value = _uiState.value.copy(
                                step = DmPairingNewDeviceStep.FOUT,
                                fout = "Onvolledig antwoord van de server",
                            )
                            return
                        }
                        pendingStatusForConfirmation = result.value
                        // The java.util basic decoder throws IllegalArgumentException on malformed
                        // Base64 input.
                        val afzenderSleutel = Base64.getDecoder().decode(afzenderSleutelB64)
                        // The code comes from the session together with the other device's key,
                        // and the user compares it with the code on the other phone.
                        val code = dmRepository.confirmationCodeForNewDevice(current, afzenderSleutel)
                        _uiState.value = _uiState.value.copy(
                            step = DmPairingNewDeviceStep.BEVESTIGEN,
                            bevestigingscode = code,
                        )
                        // Returning stops polling while the user decides.
                        return
                    }
                    _uiState.value = _uiState.value.copy(
                        resterendeSeconden = resterend.coerceAtLeast(0),
                    )
                }
                is ApiResult.Failure -> {
                    // Fout bij het opvragen: blijf wachten tot de sessie verloopt.
                    _uiState.value = _uiState.value.copy(resterendeSeconden = resterend.coerceAtLeast(0))
                }
            }
        }
        // Reached only when the countdown hits zero without a ready status; for example,
        // geldigSeconden = 0 skips polling and expires at once.
        _uiState.value = _uiState.value.copy(step = DmPairingNewDeviceStep.VERLOPEN)
    }

    /** De gebruiker bevestigt dat de codes op beide telefoons overeenkomen. */
    fun onCodeBevestigd() {
        val sessie = session ?: return
        val status = pendingStatusForConfirmation ?: return
        // bezig is raised before completePairingAsNewDevice, which runs synchronously on the
        // caller's thread.
        _uiState.value = _uiState.value.copy(bezig = true, fout = null)
        val gelukt = dmRepository.completePairingAsNewDevice(sessie, status)
        // A false result is shown as a decryption failure, with both the step and bezig cleared in
        // one copy.
        _uiState.value = if (gelukt) {
            _uiState.value.copy(step = DmPairingNewDeviceStep.KLAAR, bezig = false)
        } else {
            _uiState.value.copy(
                step = DmPairingNewDeviceStep.FOUT,
                bezig = false,
                fout = "Ontsleutelen is mislukt — probeer de koppeling opnieuw",
            )
        }
    }

    /**
     * De codes kwamen niet overeen: afbreken en de sessie opruimen.
     */
    fun onCodeWijktAf() {
        // Read before the state changes; without a session only the local state moves to FOUT.
        val koppelId = session?.koppelId
        _uiState.value = _uiState.value.copy(
            step = DmPairingNewDeviceStep.FOUT,
            fout = "De codes kwamen niet overeen — de koppeling is afgebroken",
        )
        if (koppelId != null) {
            // Cancellation runs in the background and its result is ignored, so FOUT stays shown
            // either way.
            viewModelScope.launch { dmRepository.cancelPairing(koppelId) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        pollJob?.cancel()
    }
}
