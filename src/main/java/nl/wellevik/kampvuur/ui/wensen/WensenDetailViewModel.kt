/*
 * Drives the detail screen of one wens by holding a single StateFlow of WensenDetailUiState, which
 * every action changes through copy. One-off results, such as error messages and intents for
 * opening a downloaded file, go out through a buffered channel instead. Most actions take the
 * loaded wens from state and do nothing if it has not loaded yet. They then call the repository in
 * viewModelScope and, on success, swap in the wens the server returns. The attachment download and
 * the merge search each keep their own Job so a newer request can cancel the older one, and the
 * status changes "live" and "afgewezen" first pass through a draft before submitStatus sends them.
 */
package nl.wellevik.kampvuur.ui.wensen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.download.AttachmentDownloadRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.wensen.WensStatusResult
import nl.wellevik.kampvuur.data.wensen.WensStemResult
import nl.wellevik.kampvuur.data.wensen.WensenRepository
import nl.wellevik.kampvuur.network.dto.SessionDto
import nl.wellevik.kampvuur.network.dto.WensBijlageDto
import nl.wellevik.kampvuur.network.dto.WensDetailOut

/**
 * member is read only once, to work out isAdmin, while wensId fixes which wens load fetches and
 * which id is left out of the merge candidates.
 */
class WensenDetailViewModel(
    private val wensenRepository: WensenRepository,
    private val member: SessionDto,
    private val wensId: Int,
    private val attachmentDownloadRepository: AttachmentDownloadRepository,
) : ViewModel() {

    /**
     * isAdmin is set only here, from member.role being exactly "admin", and no later method
     * changes it.
     */
    private val _uiState = MutableStateFlow(
        WensenDetailUiState(isAdmin = member.role == "admin"),
    )
    val uiState: StateFlow<WensenDetailUiState> = _uiState.asStateFlow()

    /**
     * receiveAsFlow hands each event to a single collector, and an event is not replayed to later
     * collectors the way the StateFlow's latest value is.
     */
    private val _events = Channel<WensenDetailEvent>(Channel.BUFFERED)
    val events: Flow<WensenDetailEvent> = _events.receiveAsFlow()

    /** Lopende bijlage-download — apart bijgehouden zodat 'annuleren' hem sluit. */
    private var bijlageDownloadJob: Job? = null

    /** Sub-scherm-zoekopdracht voor "Samenvoegen met…" — apart bijgehouden zodat
     *  een nieuwe toetsaanslag de vorige zoekopdracht sluit. */
    private var mergeSearchJob: Job? = null

    init {
        // Loading starts as soon as the ViewModel is built, so the screen does not have to call
        // load itself.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // isLoading is true only while no wens is present, so a reload keeps the old content
            // on screen instead of showing a spinner; the previous error is cleared before the
            // request.
            _uiState.value = _uiState.value.copy(isLoading = _uiState.value.wens == null, error = null)
            when (val result = wensenRepository.getWens(wensId)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        wens = result.value,
                    )
                }
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(
                        error = result.detail ?: "Kon de melding niet laden",
                        isLoading = false,
                    )
            }
        }
    }

    /**
     * Downloadt de bijlage naar de cache en opent hem daarna via een intent.
     * 'Annuleren' op het laad-scherm stopt de download.
     */
    fun onOpenBijlage(bijlage: WensBijlageDto) {
        // Any download still running is cancelled first, so only one download at a time writes to
        // bijlageDownloadProgress.
        bijlageDownloadJob?.cancel()
        bijlageDownloadJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                bijlageDownloadProgress = 0f,
            )
            // The same fallback name feeds the cache file name and both intents, so they stay in
            // step.
            val filename = bijlage.origineleNaam ?: "bijlage"
            // The file is cached under a name made from the attachment id, the file name and the
            // "wens_" prefix, and each progress fraction is written straight into the state.
            val result = attachmentDownloadRepository.download(
                bijlage.url,
                attachmentDownloadRepository.cacheFileName(bijlage.id, filename, "wens_"),
                bijlage.bytes,
                { fraction ->
                    _uiState.value = _uiState.value.copy(bijlageDownloadProgress = fraction)
                },
            )
            // Progress is cleared after the download whether it succeeded or failed, which closes
            // the loading screen before the event is sent.
            _uiState.value = _uiState.value.copy(
                bijlageDownloadProgress = null,
            )
            when (result) {
                is ApiResult.Success ->
                    _events.trySend(
                        WensenDetailEvent.OpenFile(
                            attachmentDownloadRepository.openIntent(result.value, filename),
                            attachmentDownloadRepository.shareIntent(result.value, filename),
                        ),
                    )
                is ApiResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error("Kon het bestand niet ophalen."))
            }
        }
    }

    /** Annuleert de lopende bijlage-download en sluit het laad-scherm. */
    fun onCancelBijlageDownload() {
        // cancel() alone does not clear the progress value, so it is reset here as well.
        bijlageDownloadJob?.cancel()
        bijlageDownloadJob = null
        _uiState.value = _uiState.value.copy(
            bijlageDownloadProgress = null,
        )
    }

    /**
     * Replaces only wens and keeps every draft, dialog and progress field, which makes it the
     * shared success path for most actions.
     */
    fun applyUpdated(updated: WensDetailOut) {
        _uiState.value = _uiState.value.copy(wens = updated)
    }

    /** Zet het volgen van deze wens aan of uit. */
    fun onToggleFollow() {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            // The new value is the opposite of volgtJe in the snapshot taken at tap time.
            when (val r = wensenRepository.volgen(current.id, !current.volgtJe)) {
                is ApiResult.Success -> applyUpdated(r.value)
                is ApiResult.Failure -> _events.trySend(
                    WensenDetailEvent.Error(r.detail ?: "Kon dit niet wijzigen"),
                )
            }
        }
    }

    /** "Ik heb ook last hiervan" aan- of uitzetten. */
    fun onToggleOokLastVan() {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            when (val r = wensenRepository.ookLastVan(current.id, !current.jijHeeftOokLast)) {
                is ApiResult.Success -> applyUpdated(r.value)
                is ApiResult.Failure -> _events.trySend(
                    WensenDetailEvent.Error(r.detail ?: "Kon dit niet wijzigen"),
                )
            }
        }
    }

    /**
     * Stemt op [niveau], of trekt je stem in bij `null`. Is het tegoed op, dan
     * wordt de ruil-dialoog geopend.
     */
    fun onVote(niveau: Int?) {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            // A non-null niveau stores or changes the vote, while null removes the user's vote
            // through a separate endpoint.
            if (niveau != null) {
                when (val r = wensenRepository.stem(current.id, niveau)) {
                    is WensStemResult.Success -> applyUpdated(r.wens)
                    is WensStemResult.TegoedOp ->
                        _uiState.value = _uiState.value.copy(
                            ruilContext = WensenRuilContext(
                                current.id,
                                current.titel,
                                niveau,
                                r.fout,
                            ),
                        )
                    is WensStemResult.Failure -> _events.trySend(
                        WensenDetailEvent.Error(r.detail ?: "Kon je stem niet opslaan"),
                    )
                }
            } else {
                when (val r = wensenRepository.verwijderStem(current.id)) {
                    is ApiResult.Success -> applyUpdated(r.value)
                    is ApiResult.Failure -> _events.trySend(
                        WensenDetailEvent.Error(r.detail ?: "Kon je stem niet intrekken"),
                    )
                }
            }
        }
    }

    /** Gebruiker kiest een in te ruilen wens wanneer het tegoed vol is. */
    fun onKiesRuil(ruilInWensId: Int) {
        // The context is cleared before the request so the dialog closes at once. For example,
        // voting level 3 on wens 12 with a full budget stores (12, titel, 3, fout), and picking
        // wens 7 then calls stem(12, 3, 7).
        val ruil = _uiState.value.ruilContext ?: return
        _uiState.value = _uiState.value.copy(ruilContext = null)
        viewModelScope.launch {
            when (val r = wensenRepository.stem(ruil.wensId, ruil.niveau, ruilInWensId)) {
                is WensStemResult.Success -> applyUpdated(r.wens)
                is WensStemResult.TegoedOp -> _events.trySend(
                    WensenDetailEvent.Error("Dat tegoed zit ook al vol"),
                )
                is WensStemResult.Failure -> _events.trySend(
                    WensenDetailEvent.Error(r.detail ?: "Kon niet ruilen"),
                )
            }
        }
    }

    fun onDismissRuilDialog() {
        // Dismissing drops the pending vote, so nothing is sent.
        _uiState.value = _uiState.value.copy(ruilContext = null)
    }

    fun onReactieTekstChange(tekst: String) {
        _uiState.value = _uiState.value.copy(nieuweReactieTekst = tekst)
    }

    fun onPlaatsReactie() {
        val current = _uiState.value.wens ?: return
        // The text is trimmed before sending, and whitespace-only input is ignored; the field
        // itself still holds the untrimmed text.
        val tekst = _uiState.value.nieuweReactieTekst.trim()
        if (tekst.isEmpty()) return
        viewModelScope.launch {
            when (val result = wensenRepository.plaatsReactie(current.id, tekst)) {
                is ApiResult.Success -> {
                    // The input is cleared only on success, so after a failure the typed text
                    // stays for another try.
                    _uiState.value = _uiState.value.copy(
                        wens = result.value,
                        nieuweReactieTekst = "",
                    )
                }
                is ApiResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(result.detail ?: "Kon de reactie niet plaatsen"))
            }
        }
    }

    fun onVerwijderReactie(reactieId: Int) {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            when (val result = wensenRepository.verwijderReactie(current.id, reactieId)) {
                is ApiResult.Success -> applyUpdated(result.value)
                is ApiResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(result.detail ?: "Kon de reactie niet verwijderen"))
            }
        }
    }

    /**
     * Uploadt de gekozen bijlagen één voor één bij deze wens (zie
     * [uploadBijlagenOpVolgorde]); aan het eind krijgt de gebruiker één melding
     * per bestand dat niet lukte.
     */
    fun onUploadBijlagen(keuzes: List<WensBijlageKeuze>) {
        // Nothing happens if the wens has not loaded or the list is empty, so the upload state is
        // never set for zero files.
        val huidig = _uiState.value.wens ?: return
        if (keuzes.isEmpty()) return
        // Shows the upload as file 0 of keuzes.size and clears errors from any earlier round.
        _uiState.value = _uiState.value.copy(
            isUploadingBijlage = true,
            bijlageUploadProgress = 0f,
            bijlageIndex = 0,
            bijlageTotaal = keuzes.size,
            bijlageFouten = emptyList(),
        )
        viewModelScope.launch {
            // The first lambda runs for each choice with its index: it resets the progress to 0,
            // uploads to huidig.id and reports fractions. The second lambda stores an updated
            // wens. The returned list becomes the errors shown at the end.
            val worpFouten = uploadBijlagenOpVolgorde(
                keuzes,
                { index, keuze ->
                    _uiState.value = _uiState.value.copy(bijlageIndex = index, bijlageUploadProgress = 0f)
                    // huidig was captured when the upload started, so every file goes to that wens
                    // even if the state changes meanwhile.
                    wensenRepository.uploadBijlage(
                        huidig.id,
                        keuze.uri,
                    ) { fraction ->
                        _uiState.value = _uiState.value.copy(bijlageUploadProgress = fraction)
                    }
                },
                { updated -> _uiState.value = _uiState.value.copy(wens = updated) },
            )
            // All upload fields go back to idle together, and the collected failures are shown
            // only now.
            _uiState.value = _uiState.value.copy(
                isUploadingBijlage = false,
                bijlageUploadProgress = null,
                bijlageIndex = null,
                bijlageTotaal = 0,
                bijlageFouten = worpFouten,
            )
        }
    }

    /** Toont bijlage-fouten die al vóór de upload gevonden zijn. */
    fun meldBijlageFouten(fouten: List<WensBijlageFout>) {
        // Replaces any errors already listed instead of adding to them.
        _uiState.value = _uiState.value.copy(bijlageFouten = fouten)
    }

    fun onSluitBijlageFouten() {
        _uiState.value = _uiState.value.copy(bijlageFouten = emptyList())
    }

    fun onVerwijderBijlage(bijlageId: Int) {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            when (val result = wensenRepository.verwijderBijlage(current.id, bijlageId)) {
                is ApiResult.Success -> applyUpdated(result.value)
                is ApiResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(result.detail ?: "Kon de bijlage niet verwijderen"))
            }
        }
    }

    /**
     * Eerste tik op een statusknop. "gepland"/"in_aanbouw" gaat direct (geen
     * payload nodig); "afgewezen"/"live" vragen eerst om reden/release-notitie.
     */
    fun onTapStatusButton(status: String) {
        // Status strings other than these four are ignored. "live" and "afgewezen" only open a
        // draft and clear an old WIP error.
        when (status) {
            "gepland", "in_aanbouw" -> submitStatus(status)
            "live", "afgewezen" ->
                _uiState.value = _uiState.value.copy(
                    statusDraft = status,
                    wipVolFout = null,
                )
        }
    }

    fun onCancelStatusDraft() {
        // Clears both text drafts together, so reopening either draft starts empty.
        _uiState.value = _uiState.value.copy(
            statusDraft = null,
            afwijzingRedenDraft = "",
            releaseDraft = "",
            wipVolFout = null,
        )
    }

    fun onAfwijzingRedenChange(tekst: String) {
        _uiState.value = _uiState.value.copy(afwijzingRedenDraft = tekst)
    }

    fun onReleaseChange(tekst: String) {
        _uiState.value = _uiState.value.copy(releaseDraft = tekst)
    }

    fun onBevestigStatusDraft() {
        // Does nothing when no draft is open.
        val status = _uiState.value.statusDraft ?: return
        submitStatus(status)
    }

    fun onForceerWip() {
        // Used after a WipVol reply to retry "in_aanbouw" with forceer set.
        submitStatus("in_aanbouw", true)
    }

    private fun submitStatus(status: String, forceer: Boolean = false) {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            // The drafts are read when the coroutine runs. The reason is sent trimmed only for
            // "afgewezen", and the release only for "live", where a blank release becomes null;
            // for example, "  abc " becomes "abc", while "   " becomes null.
            val result = wensenRepository.zetStatus(
                id = current.id,
                status = status,
                afwijzingReden = if (status == "afgewezen") _uiState.value.afwijzingRedenDraft.trim() else null,
                release = if (status == "live") _uiState.value.releaseDraft.trim().ifBlank { null } else null,
                forceer = forceer,
            )
            // Success closes the draft and clears both texts. WipVol switches the draft to
            // "in_aanbouw" and keeps the error, even when that status was sent straight from a
            // button without a draft, so the screen can offer onForceerWip.
            when (result) {
                is WensStatusResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        wens = result.wens,
                        statusDraft = null,
                        afwijzingRedenDraft = "",
                        releaseDraft = "",
                        wipVolFout = null,
                    )
                is WensStatusResult.WipVol ->
                    _uiState.value = _uiState.value.copy(
                        statusDraft = "in_aanbouw",
                        wipVolFout = result.fout,
                    )
                is WensStatusResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(result.detail ?: "Kon de status niet wijzigen"))
            }
        }
    }

    fun onTerugdraaien() {
        val current = _uiState.value.wens ?: return
        viewModelScope.launch {
            when (val result = wensenRepository.draaiTerug(current.id)) {
                is ApiResult.Success -> applyUpdated(result.value)
                is ApiResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(result.detail ?: "Kon dit niet terugdraaien"))
            }
        }
    }

    /** Opent het "samenvoegen met"-sub-scherm met een leeg zoekveld. */
    fun onOpenMergeSearch() {
        _uiState.value = _uiState.value.copy(
            showMergeSearch = true,
            mergeQuery = "",
            mergeResults = emptyList(),
        )
    }

    fun onCloseMergeSearch() {
        // Cancelling the search job stops a pending or running search from filling results after
        // the sub-screen has closed.
        mergeSearchJob?.cancel()
        _uiState.value = _uiState.value.copy(
            showMergeSearch = false,
            mergeQuery = "",
            mergeResults = emptyList(),
        )
    }

    /**
     * Zoekt met 300ms debounce naar kandidaten om mee samen te voegen; de
     * huidige wens valt buiten de resultaten. Een leeg veld wist de kandidaten.
     */
    fun onMergeQueryChange(query: String) {
        // The query is stored at once so the field follows typing, and the previous job is
        // cancelled. For example, typing "abc" quickly cancels the jobs for "a" and "ab" during
        // their delay, so only "abc" is searched 300 ms after the last keystroke.
        _uiState.value = _uiState.value.copy(mergeQuery = query)
        mergeSearchJob?.cancel()
        // A blank query clears the candidates without sending any request.
        if (query.isBlank()) {
            _uiState.value = _uiState.value.copy(mergeResults = emptyList())
            return
        }
        mergeSearchJob = viewModelScope.launch {
            delay(300)
            _uiState.value = _uiState.value.copy(isMergeSearching = true)
            // Results are filtered against the constructor's wensId, not the loaded wens, so this
            // works even before load finishes.
            when (val r = wensenRepository.getWensen(q = query)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    mergeResults = r.value.filter { it.id != wensId },
                    isMergeSearching = false,
                )
                is ApiResult.Failure ->
                    _uiState.value = _uiState.value.copy(isMergeSearching = false)
            }
        }
    }

    /** Kiest de doel-wens en markeert deze wens als dubbel daarvan. */
    fun onKiesMergeDoel(doelId: Int) {
        val current = _uiState.value.wens ?: return
        // The sub-screen closes before the request, so any error is shown as an event and not
        // inside the search.
        _uiState.value = _uiState.value.copy(showMergeSearch = false)
        viewModelScope.launch {
            // Merging is a status change to "dubbel" with the target as duplicateOfId, and a
            // WipVol reply shows the server's own message.
            when (val r = wensenRepository.zetStatus(current.id, "dubbel", duplicateOfId = doelId)) {
                is WensStatusResult.Success -> applyUpdated(r.wens)
                is WensStatusResult.WipVol ->
                    _events.trySend(WensenDetailEvent.Error(r.fout.melding))
                is WensStatusResult.Failure ->
                    _events.trySend(WensenDetailEvent.Error(r.detail ?: "Kon niet samenvoegen"))
            }
        }
    }

    // ---- Heropenen: alleen met een niet-lege toelichting ----

    fun onOpenHeropenDialog() {
        // Each opening starts with an empty explanation, even if an earlier attempt was left
        // unsent.
        _uiState.value = _uiState.value.copy(
            showHeropenDialog = true,
            heropenToelichting = "",
        )
    }

    fun onCloseHeropenDialog() {
        // The typed explanation is kept here and is cleared only when the dialog is opened again
        // or reopening succeeds.
        _uiState.value = _uiState.value.copy(showHeropenDialog = false)
    }

    fun onHeropenToelichtingChange(tekst: String) {
        _uiState.value = _uiState.value.copy(heropenToelichting = tekst)
    }

    /** Heropent de wens met de ingevulde toelichting; een lege toelichting
     *  wordt niet verstuurd. */
    fun onBevestigHeropenen() {
        val current = _uiState.value.wens ?: return
        // The explanation is trimmed, and whitespace only counts as empty; on failure the dialog
        // and its text stay in place.
        val toelichting = _uiState.value.heropenToelichting.trim()
        if (toelichting.isEmpty()) return
        viewModelScope.launch {
            when (val r = wensenRepository.heropen(current.id, toelichting)) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        wens = r.value,
                        showHeropenDialog = false,
                        heropenToelichting = "",
                    )
                is ApiResult.Failure ->
                    _events.trySend(
                        WensenDetailEvent.Error(r.detail ?: "Kon niet heropenen"),
                    )
            }
        }
    }
}
