/*
 * Keeps the spoiler-gate state for one channel in a single StateFlow and loads the status from the
 * repository on creation, on retry and on each return after the first. Each load first sets
 * isLoading and clears the error, then either replaces the whole state with the server's answer or
 * keeps the shown content and adds an error message. Confirmation is guarded by isBezig, so taps
 * during a running call are ignored, and onGeopend runs only after success.
 */
package nl.wellevik.kampvuur.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import nl.wellevik.kampvuur.data.spoilerwacht.SpoilerwachtRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.SpoilerwachtDto
import nl.wellevik.kampvuur.network.dto.SpoilerwachtSessieDto

/**
 * Staat voor de spoilerwachtschermen. Haalt de stand op bij openen en bij
 * heropenen, en geeft de bevestigingsactie door.
 */
internal class SpoilerpoortViewModel(
    private val repository: SpoilerwachtRepository,
    private val kanaalId: Int,
) : ViewModel() {

    data class UiState(
        val isLoading: Boolean = true,
        val samenvatting: String? = null,
        val volgende: SpoilerwachtSessieDto? = null,
        val uitleg: String? = null,
        val isBezig: Boolean = false,
        val error: String? = null,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** Het verschil tussen "net geopend" en terugkeren. */
    private var eersteBezoek = true

    init {
        laad()
    }

    /**
     * Aangeroepen als de gebruiker terugkomt: dan wordt de stand opnieuw geladen.
     * Bij het allereerste bezoek laadt onze eigen init al, en willen we niet dubbel
     * fetchen.
     */
    fun onHeropend() {
        // The first call only clears the flag, because init has already started a load; every
        // later call reloads.
        if (eersteBezoek) {
            eersteBezoek = false
            return
        }
        laad()
    }

    fun onOpnieuw() = laad()

    private fun laad() {
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            when (val result = repository.getStand(kanaalId)) {
                is ApiResult.Success ->
                    _uiState.value = result.value.naarUiState(isLoading = false)
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = result.detail ?: "Kon de spoilerwacht niet ophalen",
                    )
            }
        }
    }

    fun onToonHetKanaal(onGeopend: () -> Unit) {
        // Prevents a second confirm request while one is running.
        if (_uiState.value.isBezig) return
        _uiState.value = _uiState.value.copy(isBezig = true, error = null)
        viewModelScope.launch {
            when (val result = repository.bevestig(kanaalId)) {
                is ApiResult.Success -> {
                    // The rebuilt state resets isBezig to false and error to null through the
                    // UiState defaults.
                    _uiState.value = result.value.naarUiState(isLoading = false)
                    onGeopend()
                }
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        isBezig = false,
                        error = result.detail ?: "Kon het kanaal niet vrijgeven",
                    )
            }
        }
    }

    /**
     * Blank strings become null, so the screen needs only a null check; isBezig and error keep
     * their defaults.
     */
    private fun SpoilerwachtDto.naarUiState(isLoading: Boolean) = UiState(
        isLoading = isLoading,
        samenvatting = samenvatting?.takeIf { it.isNotBlank() },
        volgende = volgende,
        uitleg = uitleg?.takeIf { it.isNotBlank() },
    )
}
