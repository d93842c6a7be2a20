/*
 * Holds the form state for creating a new report and submits it. Every edit method replaces an
 * immutable WensenCreateUiState in a StateFlow through copy. One-off outcomes go out through a
 * channel as WensenCreateEvent values. At start it loads the choice lists, which supply the text
 * limits. onVersturen first creates the report, then uploads the attachments in order with the
 * returned id, writes index and progress into the state, and ends with a Created or Error event.
 */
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
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.wensen.WensenRepository
import nl.wellevik.kampvuur.network.dto.WensCreateRequest

class WensenCreateViewModel(
    private val wensenRepository: WensenRepository,
    /** Vooraf ingevulde omschrijving; `null` geeft een leeg veld. */
    initialOmschrijving: String? = null,
) : ViewModel() {

    /**
     * A null initial description becomes an empty string, so the field is never null.
     */
    private val _uiState = MutableStateFlow(WensenCreateUiState(omschrijving = initialOmschrijving.orEmpty()))
    val uiState: StateFlow<WensenCreateUiState> = _uiState.asStateFlow()

    /**
     * With BUFFERED capacity, trySend stores events while no collector is active, and
     * receiveAsFlow hands each event to a single collector once.
     */
    private val _events = Channel<WensenCreateEvent>(Channel.BUFFERED)
    val events: Flow<WensenCreateEvent> = _events.receiveAsFlow()

    init {
        // De keuzelijsten komen uit de backend. Faalt dit, dan blijft keuzes
        // leeg en gelden de standaardlimieten.
        viewModelScope.launch {
            val result = wensenRepository.getKeuzes()
            if (result is ApiResult.Success) {
                // Only a Success writes keuzes; on failure it stays null, and the fallback limits
                // of 80 and 4000 apply.
                _uiState.value = _uiState.value.copy(keuzes = result.value)
            }
        }
    }

    fun onSelectSoort(soort: String) {
        // Changing the type also runs the current severity through effectiveErnst with the new
        // type.
        _uiState.value = _uiState.value.copy(
            soort = soort,
            ernst = effectiveErnst(soort, _uiState.value.ernst),
        )
    }

    fun onTitelChange(titel: String) {
        // The text is cut, not rejected: pasting 100 characters with no keuzes loaded keeps the
        // first 80.
        val max = _uiState.value.keuzes?.maxTitel ?: 80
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
        val huidig = _uiState.value.platforms
        // Toggles set membership: {a, b} with a gives {b}, and {b} with a gives {a, b}.
        val nieuw = if (platform in huidig) huidig - platform else huidig + platform
        _uiState.value = _uiState.value.copy(platforms = nieuw)
    }

    /** Opnieuw tikken op het gekozen cijfer haalt de stem weg. */
    fun onSelectStem(niveau: Int?) {
        // Tapping 3 while the vote is 3 clears it to null; tapping 4 then sets 4.
        _uiState.value = _uiState.value.copy(stem = if (_uiState.value.stem == niveau) null else niveau)
    }

    /**
     * Bijlagen die de picker aanlevert, voegen wij toe aan de lijst die er al
     * is.
     */
    fun onBijlagenGekozen(gekozen: List<WensBijlageKeuze>) {
        val samengevoegd = voegBijlagenToe(_uiState.value.bijlagen, gekozen)
        _uiState.value = _uiState.value.copy(bijlagen = samengevoegd)
    }

    fun onVerwijderBijlage(keuze: WensBijlageKeuze) {
        // Matches on uri, so every attachment with that uri is removed.
        _uiState.value = _uiState.value.copy(
            bijlagen = _uiState.value.bijlagen.filterNot { it.uri == keuze.uri },
        )
    }

    fun onVersturen() {
        // The request is built from this snapshot, so edits made while sending do not change what
        // is sent.
        val state = _uiState.value
        if (!state.kanVersturen) return

        // This is set synchronously, before the coroutine starts, so the state shows sending at
        // once.
        _uiState.value = state.copy(isSubmitting = true)

        viewModelScope.launch {
            // An empty platform set is sent as null rather than an empty list, and severity is
            // recomputed for the chosen type.
            val request = WensCreateRequest(
                soort = state.soort,
                titel = state.titel.trim(),
                omschrijving = state.omschrijving.trim(),
                ernst = effectiveErnst(state.soort, state.ernst),
                onderdeel = state.onderdeel,
                platforms = state.platforms.toList().ifEmpty { null },
                stem = state.stem,
            )

            when (val result = wensenRepository.create(request)) {
                is ApiResult.Failure -> {
                    // This reads the current state, not the snapshot, so edits made meanwhile are
                    // kept.
                    _uiState.value = _uiState.value.copy(isSubmitting = false)
                    _events.trySend(WensenCreateEvent.Error(result.detail ?: "Kon de melding niet versturen"))
                }
                is ApiResult.Success -> {
                    // Eerst de melding aanmaken: de bijlagen hebben het id
                    // nodig. Fouten per bijlage gaan mee in het event.
                    val bijlageFouten = uploadBijlagen(result.value.id, state.bijlagen)

                    // This clears the progress fields that the upload step set, so no upload stays
                    // shown as active.
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        bijlageIndex = null,
                        bijlageVoortgang = null,
                    )
                    // stemNietMeegekomen is true when a vote was chosen but the server response
                    // has no jouwStem.
                    _events.trySend(
                        WensenCreateEvent.Created(
                            wensId = result.value.id,
                            stemNietMeegekomen = state.stem != null && result.value.jouwStem == null,
                            bijlageFouten = bijlageFouten,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Stuurt de bijlagen een voor een, zodat de voortgang per bestand klopt.
     * De fouten komen terug als lijst voor [WensenCreateEvent.Created.bijlageFouten].
     */
    private suspend fun uploadBijlagen(
        wensId: Int,
        bijlagen: List<WensBijlageKeuze>,
    ): List<WensBijlageFout> =
        uploadBijlagenOpVolgorde(bijlagen, upload = { i, keuze ->
            _uiState.value = _uiState.value.copy(bijlageIndex = i, bijlageVoortgang = 0f)
            wensenRepository.uploadBijlage(wensId, keuze.uri) { gelezen ->
                _uiState.value = _uiState.value.copy(bijlageVoortgang = gelezen)
            }
        })
}
