/*
 * Holds one album's screen state in a single StateFlow and sends one-off outcomes through a
 * buffered channel exposed as a Flow. Loading starts in init: the album is fetched first, and only
 * if that succeeds are the member list and then the photo list fetched. Actions launch in
 * viewModelScope and send their failures through meldFout. Successful changes to members, photos
 * or the album patch the cached album and emit Bijgewerkt with that copy. Chosen photos are
 * uploaded one after another, each success is appended to fotos, and the album's photo count is
 * then recomputed from that list.
 */
package nl.wellevik.kampvuur.ui.albums

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.albums.AlbumActie
import nl.wellevik.kampvuur.data.albums.AlbumsRepository
import nl.wellevik.kampvuur.data.albums.albumFoutmelding
import nl.wellevik.kampvuur.data.albums.isAlbumBestaatNietVoorMij
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AlbumOut

/** Maximale lengte van het bijschrift in de UI. */
private const val ALBUM_BIJSCHRIFT_MAX_UI = 300

/**
 * Laadt het album zelf plus de fotogrid en beheert leden + fotobeheer.
 * Fotos worden één voor één opgestuurd; de lijst groeit bij elke succesvolle upload.
 *
 * @param sharePhotoLocationDefault beginwaarde voor het delen van de fotolocatie
 *        bij een nieuwe upload.
 */
class AlbumDetailViewModel(
    private val repository: AlbumsRepository,
    private val membersRepository: MembersRepository,
    private val albumId: Int,
    sharePhotoLocationDefault: Boolean,
) : ViewModel() {

    /**
     * Starts with isLoading true and deelLocatie set to the constructor default, so the location
     * toggle already has its value before anything has loaded.
     */
    private val _uiState = MutableStateFlow(AlbumDetailUiState(deelLocatie = sharePhotoLocationDefault))
    val uiState: StateFlow<AlbumDetailUiState> = _uiState.asStateFlow()

    /**
     * A BUFFERED channel lets trySend succeed from non-suspending code while no one is collecting,
     * as long as the buffer has room; receiveAsFlow hands each event to only one collector, unlike
     * the StateFlow.
     */
    private val _events = Channel<AlbumDetailEvent>(Channel.BUFFERED)
    val events: Flow<AlbumDetailEvent> = _events.receiveAsFlow()

    init {
        load()
    }

    /**
     * Can be called again to retry; only this path passes laadProbeerOpnieuw, so only a failed
     * album fetch clears isLoading through meldFout.
     */
    fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            when (val result = repository.getAlbum(albumId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        album = result.value, isLoading = false, fout = null
                    )
                    // These run in sequence inside the same coroutine; a failed member fetch only
                    // sets fout, so the photo fetch still runs and a second failure overwrites the
                    // first message.
                    laadLeden()
                    laadFotos()
                }
                is ApiResult.Failure -> meldFout(result, AlbumActie.LADEN, laadProbeerOpnieuw = true)
            }
        }
    }

    private suspend fun laadLeden() {
        when (val result = repository.getLeden(albumId)) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(leden = result.value)
            is ApiResult.Failure -> meldFout(result, AlbumActie.LADEN)
        }
    }

    private suspend fun laadFotos() {
        when (val result = repository.getFotos(albumId)) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(fotos = result.value)
            is ApiResult.Failure -> meldFout(result, AlbumActie.LADEN)
        }
    }

    /** Toont een foutmelding, of stuurt BestaatNietVoorMij als het album voor deze gebruiker niet (meer) bestaat. */
    private fun meldFout(fout: ApiResult.Failure, actie: AlbumActie, laadProbeerOpnieuw: Boolean = false) {
        // If the album does not exist for this user, no message is shown; loading and bezig are
        // cleared so the screen is not left blocked, and the event is sent instead.
        if (isAlbumBestaatNietVoorMij(fout)) {
            _uiState.value = _uiState.value.copy(isLoading = false, fout = null, bezig = false)
            _events.trySend(AlbumDetailEvent.BestaatNietVoorMij)
            return
        }
        // isLoading is left unchanged for every action except the initial load, but bezig is
        // always reset so disabled buttons become usable again.
        _uiState.value = _uiState.value.copy(
            isLoading = if (laadProbeerOpnieuw) false else _uiState.value.isLoading,
            fout = albumFoutmelding(fout, actie),
            bezig = false,
        )
    }

    fun onFoutGezien() {
        _uiState.value = _uiState.value.copy(fout = null)
    }

    fun onZetLidmaatschap(lid: Boolean) {
        // The album is captured before the request, and the server's lid and aantalLeden are
        // copied onto that captured album; nothing happens if the album has not loaded yet.
        val album = _uiState.value.album ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(bezig = true)
            when (val result = repository.zetLidmaatschap(albumId, lid)) {
                is ApiResult.Success -> {
                    val bijgewerkt = album.copy(lid = result.value.lid, aantalLeden = result.value.aantalLeden)
                    _uiState.value = _uiState.value.copy(album = bijgewerkt, bezig = false)
                    // The event is sent before the member list is reloaded, so listeners get the
                    // new count without waiting for that second request.
                    _events.trySend(AlbumDetailEvent.Bijgewerkt(bijgewerkt))
                    laadLeden()
                }
                is ApiResult.Failure -> meldFout(result, if (lid) AlbumActie.MEEDOEN else AlbumActie.STOPPEN)
            }
        }
    }

    /** Haalt de volledige ledenlijst eenmalig op; slaat over als die al geladen is. */
    fun laadAlleLeden() {
        // Only an empty list triggers a fetch, so after a failure the next call tries again; if
        // the server returns an empty list, the fetch also repeats on every call.
        if (_uiState.value.alleLeden.isNotEmpty()) return
        viewModelScope.launch {
            when (val result = membersRepository.getMembers()) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(alleLeden = result.value)
                is ApiResult.Failure -> Unit // Fout wordt hier stil genegeerd.
            }
        }
    }

    fun onVoegLidToe(memberId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(bezig = true)
            when (val result = repository.voegLidToe(albumId, memberId)) {
                is ApiResult.Success -> {
                    // Only the count from the response is applied here, and werkAantalLedenBij
                    // also clears bezig; the rows themselves come from the reload that follows.
                    werkAantalLedenBij(result.value.aantalLeden)
                    laadLeden()
                }
                is ApiResult.Failure -> meldFout(result, AlbumActie.LID_TOEVOEGEN)
            }
        }
    }

    fun onVerwijderLid(memberId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(bezig = true)
            when (val result = repository.verwijderLid(albumId, memberId)) {
                is ApiResult.Success -> {
                    // Same order as adding: apply the returned count and clear bezig, then fetch
                    // the member rows again.
                    werkAantalLedenBij(result.value.aantalLeden)
                    laadLeden()
                }
                is ApiResult.Failure -> meldFout(result, AlbumActie.LID_VERWIJDEREN)
            }
        }
    }

    /** Werkt alleen het ledenaantal van het album bij na toevoegen/verwijderen en meldt het bijgewerkte album. */
    private fun werkAantalLedenBij(aantal: Int) {
        // Changes nothing and sends no event while the album is still null.
        val album = _uiState.value.album ?: return
        val bijgewerkt = album.copy(aantalLeden = aantal)
        _uiState.value = _uiState.value.copy(album = bijgewerkt, bezig = false)
        _events.trySend(AlbumDetailEvent.Bijgewerkt(bijgewerkt))
    }

    fun onFotosGekozen(gekozen: List<AlbumFotoKeuze>) {
        // The new choices are combined with the current ones through voegFotosToe rather than
        // replacing them.
        _uiState.value = _uiState.value.copy(keuzes = voegFotosToe(_uiState.value.keuzes, gekozen))
    }

    fun onVerwijderKeuze(keuze: AlbumFotoKeuze) {
        // Matches on uri, so every choice with that uri is removed, not just the instance passed
        // in.
        _uiState.value = _uiState.value.let { it.copy(keuzes = it.keuzes.filterNot { k -> k.uri == keuze.uri }) }
    }

    fun onBijschriftGewijzigd(tekst: String) {
        // Truncates rather than rejects: pasting 350 characters keeps the first 300.
        _uiState.value = _uiState.value.copy(bijschrift = tekst.take(300))
    }

    fun onDeelLocatieGewijzigd(aan: Boolean) {
        _uiState.value = _uiState.value.copy(deelLocatie = aan)
    }

    fun onFotoFoutenGezien() {
        _uiState.value = _uiState.value.copy(fotoFouten = emptyList())
    }

    fun onVerstuurFotos() {
        val state = _uiState.value
        // Does nothing when no photos are chosen or while an upload is running, which isUploading
        // detects through a non-null uploadIndex.
        if (state.keuzes.isEmpty() || state.isUploading) return
        // A blank caption is sent as null, and caption, location setting and choices are read once
        // here, so edits made during the upload do not affect this batch.
        val bijschrift = state.bijschrift.ifBlank { null }
        val deelLocatie = state.deelLocatie
        val keuzes = state.keuzes
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(fotoFouten = emptyList())
            // Before each photo, the upload lambda sets uploadIndex and resets progress to 0; the
            // progress callback then updates the fraction. Each successful result is appended to
            // fotos, and the returned failures are shown once all uploads are done.
            val fouten = uploadFotosOpVolgorde(
                keuzes = keuzes,
                upload = { index, keuze ->
                    _uiState.value = _uiState.value.copy(uploadIndex = index, uploadVoortgang = 0f)
                    repository.uploadFoto(albumId, keuze.uri, bijschrift, deelLocatie) { fraction ->
                        _uiState.value = _uiState.value.copy(uploadVoortgang = fraction)
                    }
                },
                onGeslaagd = { foto ->
                    _uiState.value = _uiState.value.copy(fotos = _uiState.value.fotos + foto)
                },
            )
            // Keuzeformulier leegmaken en de mislukte uploads tonen.
            _uiState.value = _uiState.value.copy(
                keuzes = emptyList(), bijschrift = "", uploadIndex = null,
                uploadVoortgang = null, fotoFouten = fouten,
            )
            // Runs after the whole batch. For example, with 12 photos loaded and 3 of 4 uploads
            // succeeding, aantalFotos becomes 15.
            werkAantalFotosBij()
        }
    }

    private fun werkAantalFotosBij() {
        val album = _uiState.value.album ?: return
        // The count comes from the local list, not from the server, so it only matches when fotos
        // reflects everything on the server.
        val bijgewerkt = album.copy(aantalFotos = _uiState.value.fotos.size)
        _uiState.value = _uiState.value.copy(album = bijgewerkt)
        _events.trySend(AlbumDetailEvent.Bijgewerkt(bijgewerkt))
    }

    fun onZetBijschrift(fotoId: Int, bijschrift: String?) {
        viewModelScope.launch {
            // Does not set bezig. On success, only the photo with this id is replaced by the
            // server's version, and the rest of the list is kept.
            when (val result = repository.zetBijschrift(albumId, fotoId, bijschrift)) {
                is ApiResult.Success -> _uiState.value =
                    _uiState.value.let { it.copy(fotos = it.fotos.map { f -> if (f.id == fotoId) result.value else f }) }
                is ApiResult.Failure -> meldFout(result, AlbumActie.BIJSCHRIFT)
            }
        }
    }

    fun onVerwijderFoto(fotoId: Int) {
        viewModelScope.launch {
            when (val result = repository.verwijderFoto(albumId, fotoId)) {
                is ApiResult.Success -> {
                    // The photo is removed locally only after the server confirms, and the album's
                    // photo count is then derived from the shorter list.
                    _uiState.value =
                        _uiState.value.let { it.copy(fotos = it.fotos.filterNot { f -> f.id == fotoId }) }
                    werkAantalFotosBij()
                }
                is ApiResult.Failure -> meldFout(result, AlbumActie.FOTO_VERWIJDEREN)
            }
        }
    }

    /** Neemt een bijgewerkt album-object over zonder volledige herlading en meldt het bijgewerkte album. */
    fun pasBijgewerktAlbumToe(album: AlbumOut) {
        // Replaces only the album; members and photos are not fetched again.
        _uiState.value = _uiState.value.copy(album = album)
        _events.trySend(AlbumDetailEvent.Bijgewerkt(album))
    }

    fun onVerwijderAlbum() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(bezig = true)
            when (val result = repository.deleteAlbum(albumId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(bezig = false)
                    // On success, state is left as is apart from bezig, and the Verwijderd event
                    // is the only signal that the album is gone.
                    _events.trySend(AlbumDetailEvent.Verwijderd)
                }
                is ApiResult.Failure -> meldFout(result, AlbumActie.VERWIJDEREN)
            }
        }
    }
}
