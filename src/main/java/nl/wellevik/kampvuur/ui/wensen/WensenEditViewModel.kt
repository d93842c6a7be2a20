/*
 * Backs a screen for editing or deleting one existing item that arrives as a WensDetailOut. The
 * form lives in a single StateFlow, and each handler replaces it with a copy. Saves and deletes
 * run in viewModelScope through WensenRepository and toggle isSubmitting or isDeleting around the
 * request. Their outcome (saved, deleted or an error message) is sent through a buffered channel
 * as one-off events for the screen to collect.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.wensen.WensenRepository
import nl.wellevik.kampvuur.network.dto.WensDetailOut
import nl.wellevik.kampvuur.network.dto.WensPatchRequest

/**
 * ViewModel voor het bewerken en weghalen van een bestaande melding.
 */
class WensenEditViewModel(
    private val wensenRepository: WensenRepository,
    initial: WensDetailOut,
) : ViewModel() {

    /**
     * Captured once, so every patch and delete targets the item the screen was opened with.
     */
    private val wensId = initial.id

    private val _uiState = MutableStateFlow(
        WensenEditUiState(
            wensId,
            initial.titel,
            initial.soort,
            initial.titel,
            initial.omschrijving,
            initial.ernst,
            initial.onderdeel,
            initial.platforms.toSet(),
            magVerwijderen = initial.magVerwijderen,
            verwijderBlokkade = initial.verwijderBlokkade,
        ),
    )
    val uiState: StateFlow<WensenEditUiState> = _uiState.asStateFlow()

    /**
     * trySend never suspends; if the buffer is full the event is dropped instead of blocking the
     * coroutine.
     */
    private val _events = Channel<WensenEditEvent>(Channel.BUFFERED)
    val events: Flow<WensenEditEvent> = _events.receiveAsFlow()

    init {
        // Keuzes (lengtes + labels) voor de form; bij een falen blijven ze leeg.
        viewModelScope.launch {
            val r = wensenRepository.getKeuzes()
            // On failure keuzes stays null, so the title and description limits fall back to 80
            // and 4000.
            if (r is ApiResult.Success) _uiState.value = _uiState.value.copy(keuzes = r.value)
        }
    }

    fun onSelectSoort(soort: String) {
        // Ernst is recomputed through effectiveErnst from the new soort and the current ernst, the
        // same call onOpslaan makes when sending.
        _uiState.value = _uiState.value.copy(soort = soort, ernst = effectiveErnst(soort, _uiState.value.ernst))
    }

    fun onTitelChange(titel: String) {
        val max = _uiState.value.keuzes?.maxTitel ?: 80
        // take truncates silently, so with the default limit a pasted 100-character title keeps
        // its first 80 characters; text already in the field is not cut again when the limits
        // arrive later.
        _uiState.value = _uiState.value.copy(titel = titel.take(max))
    }

    fun onOmschrijvingChange(omschrijving: String) {
        val max = _uiState.value.keuzes?.maxOmschrijving ?: 4000
        _uiState.value = _uiState.value.copy(omschrijving = omschrijving.take(max))
    }

    fun onSelectErnst(ernst: String?) {
        _uiState.value = _uiState.value.copy(ernst = ernst)
    }

    fun onSelectOnderdeel(onderdeel: String?) {
        _uiState.value = _uiState.value.copy(onderdeel = onderdeel)
    }

    fun onTogglePlatform(platform: String) {
        val current = _uiState.value.platforms
        _uiState.value = _uiState.value.copy(
            platforms = if (platform in current) current - platform else current + platform,
        )
    }

    /**
     * Opslaan: alle wijzigbare velden gaan getrimd mee; de ernst volgt uit de gekozen soort.
     */
    fun onOpslaan() {
        val state = _uiState.value
        if (!state.kanOpslaan) return
        // The request below uses the snapshot state taken here, so edits made while saving are not
        // sent.
        _uiState.value = state.copy(isSubmitting = true)
        viewModelScope.launch {
            val result = wensenRepository.patch(
                wensId,
                WensPatchRequest(
                    soort = state.soort,
                    titel = state.titel.trim(),
                    omschrijving = state.omschrijving.trim(),
                    ernst = effectiveErnst(state.soort, state.ernst),
                    onderdeel = state.onderdeel,
                    platforms = state.platforms.toList(),
                ),
            )
            when (result) {
                is ApiResult.Success -> {
                    // Copies from the current value rather than the snapshot, so edits made during
                    // the request survive.
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                    _events.trySend(WensenEditEvent.Saved(result.value))
                }
                is ApiResult.Failure -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                    _events.trySend(WensenEditEvent.Error(result.detail ?: "Kon de melding niet opslaan"))
                }
            }
        }
    }

    // --- Weghalen ---

    fun onOpenDeleteConfirm() {
        _uiState.value = _uiState.value.copy(showDeleteConfirm = true)
    }

    fun onCloseDeleteConfirm() {
        _uiState.value = _uiState.value.copy(showDeleteConfirm = false)
    }

    fun onBevestigWeghalen() {
        // Blocks a second delete request while one is still running, for example after a double
        // tap.
        if (_uiState.value.isDeleting) return
        _uiState.value = _uiState.value.copy(isDeleting = true)
        viewModelScope.launch {
            when (val result = wensenRepository.delete(wensId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(showDeleteConfirm = false, isDeleting = false)
                    _events.trySend(WensenEditEvent.Deleted)
                }
                is ApiResult.Failure -> {
                    // The confirm dialog closes on failure too, and the error arrives as an event
                    // instead of staying in the form.
                    _uiState.value = _uiState.value.copy(showDeleteConfirm = false, isDeleting = false)
                    _events.trySend(WensenEditEvent.Error(result.detail ?: "Kon de melding niet weghalen"))
                }
            }
        }
    }
}
