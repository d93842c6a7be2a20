/*
 * Holds the location screen's state in one StateFlow and sends one-off events (errors, messages,
 * map centring) through a buffered channel. On creation it restores saved layer filters and loads
 * photos and places once. It also starts a loop that fetches its own status, the group size and
 * the other members' locations every 30 seconds, until viewModelScope is cancelled. Each user
 * action replaces the state with a copy, and several actions clear the other selections when one
 * is made. The place draft is changed only through wijzigConcept, and a save or delete through
 * KaartRepository is followed by a reload of the place list.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import nl.wellevik.kampvuur.data.kaart.KaartFilterOpslag
import nl.wellevik.kampvuur.data.kaart.KaartLaag
import nl.wellevik.kampvuur.data.kaart.KaartLagen
import nl.wellevik.kampvuur.data.kaart.KaartRepository
import nl.wellevik.kampvuur.data.location.LocationRepository
import nl.wellevik.kampvuur.data.location.PlaceLabelResolver
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.location.Fix
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.network.dto.LocationMemberDto
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import nl.wellevik.kampvuur.network.dto.PlaatsDto

// Maximale leeftijd en time-out van een eenmalige locatiefix.
private const val EENMALIGE_FIX_MAX_LEEFTIJD_MS = 30_000L
private const val EENMALIGE_FIX_TIMEOUT_MS = 15_000L

// Interval tussen twee polls van de groepsleden.
private const val MEMBERS_POLL_INTERVAL_MS = 30_000L

/**
 * State en intents voor het locatiescherm. Pollt elke 30s de eigen status,
 * de groepsgrootte en de andere leden.
 */
class LocationViewModel(
    private val locationRepository: LocationRepository,
    private val membersRepository: MembersRepository,
    internal val placeLabelResolver: PlaceLabelResolver,
    private val currentMemberId: Int,
    /** Aangeroepen met elke geslaagd opgehaalde eigen status. */
    private val onStatus: (LocationStatusDto) -> Unit = {},
    /** Na het inschakelen van het delen op dit apparaat. */
    private val onSharingEnabled: () -> Unit = {},
    // Zonder kaartrepository blijft de kaart-laag leeg.
    private val kaartRepository: KaartRepository? = null,
    private val filterOpslag: KaartFilterOpslag? = null,
    // Eenmalige positiebepaling; slaat niets op.
    private val eenmaligePositie: suspend (
        timeoutMs: Long, maxOudheidMs: Long
    ) -> Fix? = { timeout, maxOud ->
        nl.wellevik.kampvuur.location.EenmaligePositie()(timeout, maxOud)
    },
) : ViewModel() {

    // Internal so the helper extensions in this package can update it; every change copies the
    // current value with some fields replaced.
    internal val _uiState = MutableStateFlow(LocationUiState())
    val uiState: StateFlow<LocationUiState> = _uiState.asStateFlow()

    // With BUFFERED capacity, trySend queues events without suspending; when the buffer is full,
    // trySend fails and that event is lost, because no caller checks the result.
    internal val _events = Channel<LocationEvent>(Channel.BUFFERED)
    // receiveAsFlow hands each event to exactly one collector, and events sent while nobody
    // collects wait in the buffer.
    val events: Flow<LocationEvent> = _events.receiveAsFlow()

    // Filters are set synchronously before any coroutine starts, so the first state a collector
    // can see already has the saved layers.
    init {
        // Bewaarde laag-vinkjes gelden al bij het openen.
        filterOpslag?.let { opslag ->
            _uiState.value = _uiState.value.copy(filters = opslag.lees())
        }
        // Kaartdata (plekken en foto's) los van de locatiepolling.
        viewModelScope.launch { loadFotos() }
        // Photos and places load in their own coroutines, so a slow map request does not hold up
        // the status poll.
        viewModelScope.launch { loadPlekken() }
        // Each load is awaited in turn. The loop ends when viewModelScope is cancelled, because
        // isActive turns false and delay throws.
        viewModelScope.launch {
            // Status en groepsgrootte eerst, daarna de leden.
            loadStatus()
            loadGroupSize()
            loadMembers()
            while (isActive) {
                // Waits 30 s after the previous round has finished, so one period is 30 s plus the
                // time the three requests took.
                delay(30_000)
                loadStatus()
                loadGroupSize()
                loadMembers()
            }
        }
        // Copies every failure reason the repository emits into the state for as long as the view
        // model lives.
        viewModelScope.launch {
            locationRepository.lastFailureReason.collect { reason ->
                _uiState.value = _uiState.value.copy(lastFailureReason = reason)
            }
        }
    }

    // Sets isLoading to false on both outcomes; a failure stores the error detail but keeps the
    // last known myStatus.
    private suspend fun loadStatus() {
        when (val status = locationRepository.getMyStatus()) {
            is ApiResult.Success -> {
                _uiState.value = _uiState.value.copy(isLoading = false, myStatus = status.value)
                // The callback runs only on success, after the state already holds the new status.
                onStatus(status.value)
                // Starts the label lookup for the new coordinates without waiting for it.
                resolveMyPlaceLabel()
            }
            is ApiResult.Failure -> {
                _uiState.value = _uiState.value.copy(isLoading = false, error = status.detail)
            }
        }
    }

    // Counts every entry the members repository returns; a failure keeps the previous groupSize.
    private suspend fun loadGroupSize() {
        when (val result = membersRepository.getMembers()) {
            is ApiResult.Success -> _uiState.value = _uiState.value.copy(groupSize = result.value.size)
            is ApiResult.Failure -> Unit
        }
    }

    private suspend fun loadMembers() {
        when (val result = locationRepository.getMemberLocations()) {
            is ApiResult.Success -> {
                val selected = _uiState.value.selectedMember
                val others = result.value.filter { it.memberId != currentMemberId }
                // No selection counts as still sharing. Example: member 7 is selected and the new
                // list holds only 3 and 9, so stillSharing is false, the selection is cleared and
                // MemberStoppedSharing is sent with member 7's name.
                val stillSharing = selected == null || others.any { it.memberId == selected.memberId }
                _uiState.value = _uiState.value.copy(
                    members = others,
                    selectedMemberId = if (stillSharing) _uiState.value.selectedMemberId else null,
                )
                // Pas na de state-update melden dat het gekozen lid verdwenen is.
                if (!stillSharing && selected != null) {
                    _events.trySend(LocationEvent.MemberStoppedSharing(selected.name))
                }
                // Labels are resolved in a new coroutine, so this method returns before they are
                // known.
                resolvePlaceLabels(others)
            }
            is ApiResult.Failure -> _uiState.value = _uiState.value.copy(error = result.detail)
        }
    }

    // Does nothing when there is no status or either coordinate is null; otherwise it resolves in
    // a separate coroutine.
    private fun resolveMyPlaceLabel() {
        val myStatus = _uiState.value.myStatus ?: return
        val lat = myStatus.latitude ?: return
        val lon = myStatus.longitude ?: return
        viewModelScope.launch {
            val plaatsnaam = placeLabelResolver.resolve(lat, lon)
            // Lookups started by different polls can finish in either order; the one that finishes
            // last sets myPlaceLabel.
            _uiState.value = _uiState.value.copy(myPlaceLabel = plaatsnaam)
        }
    }

    private fun resolvePlaceLabels(members: List<LocationMemberDto>) {
        viewModelScope.launch {
            // Members are resolved one after another in list order; for a duplicate memberId, the
            // last entry's label wins.
            val labels = members.associate { it.memberId to placeLabelResolver.resolve(it.latitude, it.longitude) }
            val state = _uiState.value
            // The labels are applied to the list in state when this write happens, so a member
            // that arrived after the lookup started gets a null placeLabel.
            _uiState.value = state.copy(members = state.members.map { it.copy(placeLabel = labels[it.memberId]) })
        }
    }

    // On success the server's status replaces myStatus and both callbacks run; on failure only an
    // Error event is sent and the state stays as it was.
    fun onClaimDevice() {
        viewModelScope.launch {
            when (val status = locationRepository.claimDevice()) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(myStatus = status.value)
                    onStatus(status.value)
                    onSharingEnabled()
                }
                is ApiResult.Failure ->
                    _events.trySend(
                        LocationEvent.Error(status.detail ?: "Kon dit apparaat niet instellen als deel-apparaat"),
                    )
            }
        }
    }

    // onSharingEnabled runs for every mode except NEVER; on failure the state is unchanged and an
    // Error event carries the server detail or a fixed text.
    fun onSetMode(mode: LocationMode) {
        viewModelScope.launch {
            when (val status = locationRepository.setMode(mode)) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(myStatus = status.value)
                    onStatus(status.value)
                    if (mode != LocationMode.NEVER) onSharingEnabled()
                    resolveMyPlaceLabel()
                }
                is ApiResult.Failure ->
                    _events.trySend(LocationEvent.Error(status.detail ?: "Kon locatiedelen niet bijwerken"))
            }
        }
    }

    fun onPanelToggle() {
        _uiState.value = _uiState.value.copy(panelOpen = !_uiState.value.panelOpen)
    }

    fun onPanelClose() {
        _uiState.value = _uiState.value.copy(panelOpen = false)
    }

    fun onMemberSelected(memberId: Int) {
        // Foto-kaartje en plek-kaart sluiten zodra een lid wordt gekozen.
        _uiState.value = _uiState.value.copy(
            selectedMemberId = memberId,
            panelOpen = false,
            gekozenFotoSleutel = null,
            gekozenPlekId = null,
        )
        // Vraagt een verse positie van het lid; de 30s-poll haalt die anders later op.
        viewModelScope.launch { locationRepository.requestRefresh(memberId) }
    }

    fun onChosenCardDismissed() {
        // Clears only the member selection; the panel and the other cards keep their state.
        _uiState.value = _uiState.value.copy(selectedMemberId = null)
    }

    // Group size is not fetched here; it changes on the next poll round.
    fun onRetryLoad() {
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            loadStatus()
            loadMembers()
        }
        // Ook de kaartdata opnieuw laden.
        viewModelScope.launch { loadFotos() }
        viewModelScope.launch { loadPlekken() }
    }

    // 404 telt niet als fout: daarvoor is er een aparte niet-gevonden-vlag.
    private suspend fun loadFotos() {
        // Without a map repository nothing loads, and the photo fields keep their defaults.
        val repo = kaartRepository ?: return
        when (val result = repo.fotos()) {
            is ApiResult.Success -> {
                val fotos = result.value
                // Een gekozen foto die niet meer in de lijst staat, vervalt.
                val keuze = _uiState.value.gekozenFotoSleutel?.takeIf { s -> fotos.any { it.sleutel == s } }
                // Success clears both flags. Example: the chosen key is "a" and the new list lacks
                // "a", so keuze is null and the photo card closes.
                _uiState.value = _uiState.value.copy(
                    fotos = fotos,
                    fotosMislukt = false,
                    fotosOntbreken = false,
                    gekozenFotoSleutel = keuze,
                )
            }
            is ApiResult.Failure ->
                if (result.statusCode == 404) {
                    // A 404 marks the photos as absent and clears the failure flag; the previous
                    // photo list stays in state.
                    _uiState.value = _uiState.value.copy(fotosOntbreken = true, fotosMislukt = false)
                } else {
                    // Any other failure sets only fotosMislukt and leaves fotosOntbreken and the
                    // last list unchanged.
                    _uiState.value = _uiState.value.copy(fotosMislukt = true)
                }
        }
    }

    // Internal so the save and delete helpers can reload the list. It follows the same rules as
    // loadFotos: a chosen place missing from the new list is deselected, a 404 marks places
    // absent, and other failures set plekkenMislukt.
    internal suspend fun loadPlekken() {
        val repo = kaartRepository ?: return
        when (val result = repo.plekken()) {
            is ApiResult.Success -> {
                val plekken = result.value
                val keuze = _uiState.value.gekozenPlekId?.takeIf { id -> plekken.any { it.id == id } }
                _uiState.value = _uiState.value.copy(
                    plekken = plekken,
                    plekkenMislukt = false,
                    plekkenOntbreken = false,
                    gekozenPlekId = keuze,
                )
            }
            is ApiResult.Failure ->
                if (result.statusCode == 404) {
                    _uiState.value = _uiState.value.copy(plekkenOntbreken = true, plekkenMislukt = false)
                } else {
                    _uiState.value = _uiState.value.copy(plekkenMislukt = true)
                }
        }
    }

    // Wisselt een kaartlaag en ruimt keuzes op die in een verborgen laag vallen.
    fun onFilterWissel(laag: KaartLaag) {
        // The state changes only in the single copy below, so observers never see the layer change
        // without the matching clean-up.
        val nieuw = _uiState.value.filters.wissel(laag)
        val state = _uiState.value
        // The member selection and the panel survive only while the LIVE layer is shown.
        val keuzeBehouden = nieuw.toont(KaartLaag.LIVE)
        // The photo card stays only if the layer that KaartLagen assigns to that photo is still
        // shown.
        val kaartjeBehouden = state.gekozenFoto?.takeIf { nieuw.toont(KaartLagen.laagVan(it)) }?.sleutel
        val plekBehouden = state.gekozenPlekId?.takeIf { nieuw.toont(KaartLaag.PLEKKEN) }
        _uiState.value = state.copy(
            filters = nieuw,
            // Een lid uit de zojuist weggevinkte laag mag niet blijven hangen.
            panelOpen = state.panelOpen && keuzeBehouden,
            selectedMemberId = state.selectedMemberId?.takeIf { keuzeBehouden },
            // Zelfde opschoning voor foto-kaartje en plek-kaart.
            gekozenFotoSleutel = kaartjeBehouden,
            gekozenPlekId = plekBehouden,
        )
        // Saved after the state update; without filterOpslag the choice lasts only as long as this
        // view model.
        filterOpslag?.bewaar(nieuw)
    }

    // Tikken op een foto toont alleen het kaartje: geen paneel, geen lid, geen plek.
    fun onFotoGekozen(sleutel: String) {
        _uiState.value = _uiState.value.copy(
            gekozenFotoSleutel = sleutel,
            panelOpen = false,
            selectedMemberId = null,
            gekozenPlekId = null,
        )
    }

    // Kiezen van een plek op de kaart of uit de plekkenlijst: centreert op de plek
    // en opent de detailkaart.
    fun onPlekGekozen(plekId: Int) {
        // A place id missing from the loaded list is still selected, but no centring event is
        // sent.
        val state = _uiState.value
        val plek = state.plekken.find { it.id == plekId }
        if (plek != null) {
            _events.trySend(LocationEvent.CentreerOp(plek.latitude, plek.longitude))
        }
        // Stond de plekkenlaag uit, dan gaat die aan.
        val nieuwFilter =
            if (state.filters.toont(KaartLaag.PLEKKEN)) {
                state.filters
            } else {
                // Turning the layer on here is saved at once, just like a manual toggle.
                state.filters.wissel(KaartLaag.PLEKKEN).also { filterOpslag?.bewaar(it) }
            }
        _uiState.value = state.copy(
            filters = nieuwFilter,
            gekozenPlekId = plekId,
            plekkenlijstOpen = false,
            selectedMemberId = null,
            gekozenFotoSleutel = null,
            panelOpen = false,
        )
    }

    fun onKaartjeGesloten() {
        // Closes both card types at once; the member selection and the draft are untouched.
        _uiState.value = _uiState.value.copy(gekozenFotoSleutel = null, gekozenPlekId = null)
    }

    // Open/dicht van de plekkenlijst; bij openen wordt de lijst ververst.
    fun onPlekkenlijst(open: Boolean) {
        _uiState.value = _uiState.value.copy(plekkenlijstOpen = open)
        // Closing does not reload. Opening starts a reload without waiting for it, so the list
        // first shows the places already loaded.
        if (open) viewModelScope.launch { loadPlekken() }
    }

    // ── Plek maken, wijzigen en verwijderen op de kaart ──

    // Een nieuw concept op de gegeven positie; alle andere kaartjes en de lijst wijken.
    fun onStartPinnen(latitude: Double, longitude: Double) {
        // Replaces any earlier draft, so that draft's unsaved input is lost.
        _uiState.value = _uiState.value.copy(
            concept = PlekConcept(latitude = latitude, longitude = longitude),
            panelOpen = false,
            selectedMemberId = null,
            gekozenFotoSleutel = null,
            gekozenPlekId = null,
            plekkenlijstOpen = false,
        )
    }

    // Zelfde formulier, vooraf ingevuld met de bestaande plek.
    fun onStartWijzigen(plek: KaartPlekDto) {
        // Keeps the place id, so saving updates the place instead of creating one; a null note
        // becomes an empty string.
        _uiState.value = _uiState.value.copy(
            gekozenPlekId = null,
            concept = PlekConcept(plek.id, plek.naam, plek.notitie ?: "", plek.latitude, plek.longitude),
        )
    }

    fun onConceptAnnuleren() {
        // Discards the draft; a save already in flight still runs to the end.
        _uiState.value = _uiState.value.copy(concept = null)
    }

    // A 120-character name keeps its first 100 characters.
    fun onConceptNaam(naam: String) = wijzigConcept { it.copy(naam = naam.take(100)) }

    // Notes are capped the same way, at 1000 characters.
    fun onConceptNotitie(notitie: String) =
        wijzigConcept { it.copy(notitie = notitie.take(1000)) }

    // Changes only the draft coordinates; no centring event is sent.
    fun onPinVerplaatst(latitude: Double, longitude: Double) =
        wijzigConcept { it.copy(latitude = latitude, longitude = longitude) }

    // Een gekozen plaats zet de positie; de naam wordt alleen ingevuld als die nog leeg is.
    fun onPlaatsGekozen(plaats: PlaatsDto) {
        // A draft named "Bos" keeps "Bos". A blank name takes the place's name, or an empty string
        // when the place has none, cut to 100 characters.
        wijzigConcept { c ->
            c.copy(
                naam = if (c.naam.isBlank()) (plaats.name ?: "").take(100) else c.naam,
                latitude = plaats.latitude,
                longitude = plaats.longitude,
            )
        }
        // Sent even when no draft is open, because wijzigConcept then does nothing but this line
        // still runs.
        _events.trySend(LocationEvent.CentreerOp(plaats.latitude, plaats.longitude))
    }

    fun onToestemmingGeweigerd() {
        _events.trySend(
            LocationEvent.Melding("Zonder locatietoestemming kan dat niet. Sleep de pin zelf naar de plek."),
        )
    }

    // Bepaalt eenmalig de eigen positie en zet de pin daarheen.
    fun onWaarIkNuBen() {
        // Without an open draft there is no pin to move, so no position is requested.
        if (_uiState.value.concept == null) return
        wijzigConcept { it.copy(bezigMetPositie = true) }
        viewModelScope.launch {
            val fix = eenmaligePositie(30_000, 15_000)
            // A null result clears the busy flag and leaves the pin where it was.
            if (fix == null) {
                wijzigConcept { it.copy(bezigMetPositie = false) }
                _events.trySend(
                    LocationEvent.Melding("Je positie bepalen lukte niet. Sleep de pin zelf naar de plek."),
                )
            } else {
                // If the draft was cancelled while waiting, this update is dropped, but the map is
                // still centred on the fix.
                wijzigConcept {
                    it.copy(latitude = fix.latitude, longitude = fix.longitude, bezigMetPositie = false)
                }
                _events.trySend(LocationEvent.CentreerOp(fix.latitude, fix.longitude))
            }
        }
    }

    fun onConceptOpslaan() {
        // Returns quietly when there is no draft, no map repository, or the draft fails
        // kanOpslaan.
        val concept = _uiState.value.concept ?: return
        val repository = kaartRepository ?: return
        if (!concept.kanOpslaan) return
        // The busy flag is cleared only on failure; on success the whole draft is removed.
        wijzigConcept { it.copy(bezigMetOpslaan = true) }
        viewModelScope.launch {
            val result =
                if (concept.plekId != null) {
                    // The place as currently loaded supplies the old values for patchBody. If it
                    // is not in the list, an empty name, a null note and NaN coordinates are
                    // passed instead.
                    val huidig = _uiState.value.plekken.firstOrNull { it.id == concept.plekId }
                    repository.wijzigPlek(
                        concept.plekId,
                        KaartLagen.patchBody(
                            huidig?.naam.orEmpty(), huidig?.notitie, huidig?.latitude ?: Double.NaN,
                            huidig?.longitude ?: Double.NaN, concept.naam, concept.notitie, concept.latitude, concept.longitude,
                        ),
                    )
                } else {
                    // A new place's name is sent without surrounding spaces; the note is sent as
                    // typed.
                    repository.maakPlek(concept.naam.trim(), concept.notitie, concept.latitude, concept.longitude)
                }
            when (result) {
                is ApiResult.Success -> {
                    // Direct verversen in plaats van op de volgende poll te wachten.
                    loadPlekken()
                    // Runs after loadPlekken returns, so the form stays open, still busy, until
                    // the refreshed list is in state.
                    _uiState.value = _uiState.value.copy(concept = null)
                }
                is ApiResult.Failure -> {
                    // The draft stays open with the user's input, so the save can be retried.
                    wijzigConcept { it.copy(bezigMetOpslaan = false) }
                    _events.trySend(
                        LocationEvent.Melding(result.detail ?: "Opslaan mislukt. Probeer het zo nog eens."),
                    )
                }
            }
        }
    }

    fun onPlekVerwijderen(plekId: Int) {
        val repository = kaartRepository ?: return
        viewModelScope.launch {
            // Success reloads the list, then closes the detail card and the list and confirms;
            // failure changes no state and only sends a message.
            when (val result = repository.verwijderPlek(plekId)) {
                is ApiResult.Success -> {
                    // The reload is awaited first, so loadPlekken's own deselection of the missing
                    // id happens before this copy.
                    loadPlekken()
                    // De detailkaart van de verwijderde plek en de lijst sluiten.
                    _uiState.value = _uiState.value.copy(gekozenPlekId = null, plekkenlijstOpen = false)
                    _events.trySend(LocationEvent.Melding("Plek verwijderd."))
                }
                is ApiResult.Failure ->
                    _events.trySend(LocationEvent.Melding(result.detail ?: "Verwijderen mislukt."))
            }
        }
    }

    // Every draft edit passes through here. When no draft is open the change is dropped, so a
    // position or save failure that arrives after cancelling has no effect.
    internal fun wijzigConcept(wijziging: (PlekConcept) -> PlekConcept) {
        val concept = _uiState.value.concept ?: return
        _uiState.value = _uiState.value.copy(concept = wijziging(concept))
    }
}
