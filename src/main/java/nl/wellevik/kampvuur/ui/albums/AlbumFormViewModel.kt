package nl.wellevik.kampvuur.ui.albums

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.agenda.AgendaRepository
import nl.wellevik.kampvuur.data.albums.AlbumActie
import nl.wellevik.kampvuur.data.albums.AlbumKoppeling
import nl.wellevik.kampvuur.data.albums.AlbumsRepository
import nl.wellevik.kampvuur.data.albums.albumFoutmelding
import nl.wellevik.kampvuur.data.albums.toCreate
import nl.wellevik.kampvuur.data.albums.toPatch
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.formatShortDate
import nl.wellevik.kampvuur.network.dto.AlbumOut

/**
 * Form state for creating or editing an album.  [bestaand] is `null` for CREATE, or the album
 * [AlbumOut] to prefill for PATCH.
 *
 * Holds the text fields, the chosen [AlbumKoppeling] (defaults to "Geen" for a new album, or to
 * the album's existing link when editing), the linkable options (planned afspraken + LAN
 * parties, loaded best-effort on init), and a saving + error flag.
 *
 * [opslaan] POSTs/PATCHes; [AlbumFormEvent.Opgeslagen] carries the saved [AlbumOut].
 */
class AlbumFormViewModel(
    private val repository: AlbumsRepository,
    private val agendaRepository: AgendaRepository,
    private val lanRepository: LanRepository,
    /** Null = nieuw album (CREATE); een bestaand album = bewerken (PATCH, prefilled). */
    private val bestaand: AlbumOut? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        AlbumFormUiState(
            naam = bestaand?.naam.orEmpty(),
            omschrijving = bestaand?.omschrijving.orEmpty(),
            datum = bestaand?.datum.orEmpty(),
            besloten = bestaand?.besloten ?: false,
            // Create: Geen.  Edit: the album's current link.
            koppeling = bestaand?.let { AlbumKoppeling.van(it) } ?: AlbumKoppeling.Geen,
        ),
    )
    val uiState: StateFlow<AlbumFormUiState> = _uiState.asStateFlow()

    private val _events = Channel<AlbumFormEvent>(Channel.BUFFERED)
    val events: Flow<AlbumFormEvent> = _events.receiveAsFlow()

    val isBewerken: Boolean get() = bestaand != null

    init {
        laadKoppelingen()
    }

    /**
     * Best-effort: fetch the planned afspraken + LAN parties the koppeling-picker offers, newest
     * first.  A failed fetch just leaves that group empty.
     */
    private fun laadKoppelingen() {
        viewModelScope.launch {
            // A non-Success result becomes an empty list rather than an error, so one failing
            // source still leaves the other group usable.
            val afspraken = (agendaRepository.getEvents() as? ApiResult.Success)?.value.orEmpty()
                .sortedByDescending { it.startsAt }
                .map { evt ->
                    KoppelingOptie(
                        koppeling = AlbumKoppeling.Afspraak(evt.id),
                        label = evt.title,
                        subtitel = formatShortDate(evt.startsAt).takeIf { it.isNotBlank() },
                    )
                }
            val partijen = (lanRepository.getParties() as? ApiResult.Success)?.value.orEmpty()
                .sortedByDescending { it.startAt }
                .map { party ->
                    KoppelingOptie(
                        koppeling = AlbumKoppeling.Party(party.id),
                        label = party.label,
                        subtitel = formatShortDate(party.startAt).takeIf { it.isNotBlank() },
                    )
                }
            // Options are written together with koppelingenGeladen = true, so the picker never
            // shows one group loaded and the other still pending.
            _uiState.value = _uiState.value.copy(
                afspraken = afspraken,
                parties = partijen,
                koppelingenGeladen = true,
            )
        }
    }

    fun onNaam(waarde: String) {
        // Input is capped at 120 characters here, so the state never holds a longer name.
        _uiState.value = _uiState.value.copy(naam = waarde.take(120))
    }

    fun onOmschrijving(waarde: String) {
        // Description is capped at 2,000 characters the same way.
        _uiState.value = _uiState.value.copy(omschrijving = waarde.take(2_000))
    }

    fun onDatum(waarde: String) {
        _uiState.value = _uiState.value.copy(datum = waarde)
    }

    fun onBesloten(waarde: Boolean) {
        _uiState.value = _uiState.value.copy(besloten = waarde)
    }

    fun onKoppeling(koppeling: AlbumKoppeling) {
        _uiState.value = _uiState.value.copy(koppeling = koppeling)
    }

    fun onFoutGezien() {
        _uiState.value = _uiState.value.copy(fout = null)
    }

    /** Creates the album (CREATE) or PATCHes the bestaand one (UPDATE); [AlbumFormEvent.Opgeslagen] carries the saved album.  Both carry the chosen [AlbumKoppeling]. */
    fun opslaan() {
        val state = _uiState.value
        // State is snapshotted before launching, so edits made while the request is in flight are
        // not part of this save; magVersturen gates both the empty form and repeat taps.
        if (!state.magVersturen) return
        viewModelScope.launch {
            // The previous error is cleared when the request starts, so a stale message never sits
            // next to the busy indicator.
            _uiState.value = _uiState.value.copy(bezig = true, fout = null)
            val result = if (bestaand == null) {
                repository.createAlbum(
                    state.koppeling.toCreate(state.naam, state.omschrijving, state.datum, state.besloten),
                )
            } else {
                // Only the PATCH path trims the name; CREATE passes state.naam untrimmed to
                // toCreate.
                repository.patchAlbum(
                    bestaand.id,
                    state.koppeling.toPatch(state.naam.trim(), state.omschrijving, state.datum, state.besloten),
                )
            }
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(bezig = false)
                    // trySend on a BUFFERED channel does not suspend; receiveAsFlow hands each
                    // event to one collector only, so a save is handled once.
                    _events.trySend(AlbumFormEvent.Opgeslagen(result.value))
                }
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    bezig = false,
                    // On a 404 with a chosen link, show the server's detail (or a generic
                    // "link target gone" message); otherwise the regular album error mapping.
                    fout = if (result.statusCode == 404 && !result.isNetworkError && state.koppeling != AlbumKoppeling.Geen) {
                        // A blank server detail falls back to the fixed message, so the user never
                        // sees an empty error.
                        result.detail?.takeIf { it.isNotBlank() }
                            ?: "Waar je dit album aan wilde hangen bestaat niet (meer)."
                    } else {
                        // The action tells the mapping whether this was an edit or a create, based
                        // on whether an album was passed in.
                        albumFoutmelding(result, if (bestaand != null) AlbumActie.BEWERKEN else AlbumActie.AANMAKEN)
                    },
                )
            }
        }
    }
}
