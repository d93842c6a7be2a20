package nl.wellevik.kampvuur.ui.gesprekken

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.dm.DmDecryptedMessage
import nl.wellevik.kampvuur.data.dm.DmRepository
import nl.wellevik.kampvuur.data.gesprekken.GesprekkenApi
import nl.wellevik.kampvuur.data.gesprekken.GesprekkenSorteringStore
import nl.wellevik.kampvuur.data.lifecycle.pollZolangVoorgrond
import nl.wellevik.kampvuur.data.members.MembersRepository
import nl.wellevik.kampvuur.data.notifications.InAppNotificationsRepository
import nl.wellevik.kampvuur.data.spoilerwacht.Spoilerpoort
import nl.wellevik.kampvuur.data.util.ApiResult

/** Het interval tussen twee periodieke verversingen van de lijst. */
private const val POLL_INTERVAL_MS = 15_000L

/** De wachttijd voor een extra verversing na een bericht. */
private const val VERVERS_NA_BERICHT_MS = 2_000L

/**
 * ViewModel voor het gesprekkenscherm.
 *
 * [uiState] levert de `rijen`-lijst voor het scherm. De sortering komt uit
 * `GesprekkenSorteringStore.waarde` (via `gesprekkenSortering(waarde)`); bij een
 * gewijzigde sortering wordt de lijst stil herladen.
 */
class GesprekkenViewModel(
    private val gesprekkenApi: GesprekkenApi,
    private val membersRepository: MembersRepository,
    private val dmRepository: DmRepository,
    private val inAppNotificationsRepository: InAppNotificationsRepository,
    private val sorteringStore: GesprekkenSorteringStore,
    private val spoilerpoort: Spoilerpoort,
    private val currentMemberId: Int,
    private val voorgrond: StateFlow<Boolean>,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GesprekkenUiState())
    val uiState: StateFlow<GesprekkenUiState> = _uiState.asStateFlow()

    /**
     * trySend does not suspend. If the buffer is full, the event is dropped. receiveAsFlow
     * delivers each event to only one collector.
     */
    private val _events = Channel<GesprekkenEvent>(Channel.BUFFERED)
    val events: Flow<GesprekkenEvent> = _events.receiveAsFlow()

    // ontsleuteldeEnveloppen onthoudt welk laatste bericht-id per DM-gesprek al
    // ontsleuteld is; openSleutel bewaakt welk gesprek open staat (binnenkomende
    // berichten van dat gesprek worden genegeerd).
    private var ontsleuteldeEnveloppen: Map<Int, Int> = emptyMap()
    private var openSleutel: String? = null
    private var verversingsJob: Job? = null

    init {
        // Meteen laden, daarna elke 15 s stil verversen zolang het scherm op de voorgrond staat.
        viewModelScope.launch {
            laad()
            // The first load finishes before polling starts, so the initial load and the first
            // poll never overlap.
            pollZolangVoorgrond(voorgrond, POLL_INTERVAL_MS) { laad(stil = true) }
        }
        // Bij elke sorteer-waarde de sortering bijwerken; alleen bij een echte wissel herladen.
        viewModelScope.launch {
            sorteringStore.waarde.collect { waarde ->
                val nieuw = gesprekkenSortering(waarde)
                // This has to be computed before the copy below; afterwards the state already
                // holds the new value and a change would never be detected.
                val wissel = nieuw != _uiState.value.sortering
                _uiState.value = _uiState.value.copy(sortering = nieuw)
                // Only a real change reloads. The first value from the store matches the default
                // only if the state's initial sorting is equal to it.
                if (wissel) laad(stil = true)
            }
        }
        // Bij elk binnenkomend dm_bericht uit de in-app-notificaties wordt dat gesprek
        // gemarkeerd (metNieuwBericht) en een debounced serververversing ingepland.
        viewModelScope.launch {
            inAppNotificationsRepository.observe(currentMemberId)
                .filter { it.soort == "dm_bericht" }
                .collect { melding ->
                    melding.vanMemberId?.let { onBerichtBinnen("dm-$it") }
                }
        }
    }

    /**
     * Binnenkomend kanaal-bericht: markeer dat kanaal als nieuw.
     * Negeert eigen berichten (afzender == huidige speler) en kanalen waarvan de
     * spoilerpoort `dicht` is.
     */
    fun onKanaalBericht(channelId: Int, afzenderMemberId: Int) {
        // The sender check comes before the spoiler gate, so your own messages never query the
        // gate.
        if (afzenderMemberId == currentMemberId) return
        if (spoilerpoort.dicht(channelId)) return
        onBerichtBinnen("kanaal-$channelId")
    }

    /**
     * Gesprek [sleutel] kreeg een nieuw bericht. Werkt de rijen bij via `metNieuwBericht` en
     * plant een debounced serververversing in. Negeert het gesprek dat nu open staat.
     */
    internal fun onBerichtBinnen(sleutel: String) {
        // A message in the conversation that is open right now neither marks its row nor schedules
        // a reload.
        if (sleutel == openSleutel) return
        _uiState.value = _uiState.value.copy(
            rijen = metNieuwBericht(_uiState.value.rijen, sleutel, null),
        )
        plangeVerversing()
    }

    /** Debounced serververversing zodat binnenkomende berichten niet de lijst hameren. */
    private fun plangeVerversing() {
        // Cancelling the pending job collapses a burst into one load. For example, messages at 0
        // s, 1 s and 1.5 s produce a single reload at about 3.5 s.
        verversingsJob?.cancel()
        verversingsJob = viewModelScope.launch {
            delay(2000)
            laad(stil = true)
        }
    }

    /** Het gesprek [sleutel] is geopend; binnenkomende berichten daarvan worden genegeerd. */
    fun onGesprekGeopend(sleutel: String) { openSleutel = sleutel }

    /** Het open gesprek werd verlaten: ververs de lijst stil. */
    fun onGesprekGesloten() {
        // Without an open conversation there is nothing to reload, so repeated close calls are
        // harmless.
        if (openSleutel == null) return
        openSleutel = null
        viewModelScope.launch { laad(stil = true) }
    }

    /** "Opnieuw proberen"-knop na een laadfout. */
    fun onRetry() {
        viewModelScope.launch { laad() }
    }

    /**
     * Haalt de gesprekkenlijst op, laadt ontbrekende leden en ontsleutelt de
     * voorproefjes van de DM-gesprekken.
     *
     * @param stil true = verversing zonder `laden`-toestand; een fout wordt dan niet getoond.
     */
    private suspend fun laad(stil: Boolean = false) {
        if (!stil) {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        }
        when (val result = gesprekkenApi.getGesprekken()) {
            is ApiResult.Success -> {
                val rijen = gesprekRijen(result.value)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    rijen = rijen,
                    apparaatVergrendeld = !dmRepository.hasLocalIdentity(),
                )
                laadAuteurs(rijen)
                ontsleutelVoorproefjes(rijen)
            }
            is ApiResult.Failure -> if (!stil) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = result.detail ?: "Kon de gesprekken niet laden",
                )
            }
        }
    }

    /**
     * Haalt de leden op wanneer een gesprekspartner van een privégesprek nog niet in
     * `ledenById` staat. Een mislukte leden-haal wordt stil overgeslagen.
     */
    private suspend fun laadAuteurs(rijen: List<GesprekRij>) {
        val priveRijen = rijen.filterIsInstance<GesprekRij.Prive>()
        // Geen leden-haal als alle gesprekspartners al in de cache staan.
        if (priveRijen.all { it.doelId in _uiState.value.ledenById }) return
        val result = membersRepository.getMembers()
        if (result is ApiResult.Success) {
            // The whole map is replaced by the fresh list, so members missing from it disappear
            // from the cache.
            _uiState.value = _uiState.value.copy(ledenById = result.value.associateBy { it.id })
        }
    }

    /**
     * Ontsleutelt per DM-gesprek het laatste bericht als voorproefje. Slaat over als het
     * apparaat vergrendeld is, er geen laatste berichten zijn, of de laatste bericht-id's
     * sinds de vorige keer niet veranderd zijn.
     */
    private suspend fun ontsleutelVoorproefjes(rijen: List<GesprekRij>) {
        if (_uiState.value.apparaatVergrendeld) return
        val dmRijen = rijen.filterIsInstance<GesprekRij.Prive>()
        // Per gesprekspartner het laatste bericht; alleen een ander bericht-id dan de
        // vorige keer leidt tot opnieuw ontsleutelen.
        val laatstePesten = dmRijen.mapNotNull { rij ->
            rij.gesprek.laatsteBericht?.let { rij.gesprek.memberId to it }
        }.toMap()
        if (laatstePesten.isEmpty()) return
        val envelopSet = laatstePesten.mapValues { it.value.id }
        // The cache is compared only after the empty check, so a list with no last messages never
        // clears it. For example, ids {7→120, 9→88} that match the previous run skip decryption. A
        // single new id (9→91) decrypts the whole map again.
        if (envelopSet == ontsleuteldeEnveloppen) return // niets nieuws

        val uitkomst = dmRepository.ontsleutelVoorproefjes(currentMemberId, laatstePesten)
        // The cache is recorded only after the decrypt call returns, so an exception thrown there
        // leaves it unchanged and the next load tries again.
        ontsleuteldeEnveloppen = envelopSet
        _uiState.value = _uiState.value.copy(
            voorproefjes = uitkomst.berichten.mapValues { naarVoorproefje(it.value) },
            gewijzigdeSleutels = uitkomst.gewijzigdeSleutels,
        )
    }

    /** Ontsleuteld bericht → voorproefje-toestand. */
    private fun naarVoorproefje(bericht: DmDecryptedMessage): nl.wellevik.kampvuur.ui.gesprekken.Voorproefje =
        when (bericht) {
            is DmDecryptedMessage.Readable -> {
                val regel = voorproefjeTekst(bericht.payload.tekst, heeftBijlage = bericht.payload.bijlage != null)
                // Text that yields no line becomes Geen, not an empty line.
                if (regel == null) nl.wellevik.kampvuur.ui.gesprekken.Voorproefje.Geen
                else nl.wellevik.kampvuur.ui.gesprekken.Voorproefje.Regel(
                    afzender = if (bericht.raw.afzenderId == currentMemberId) "Jij" else null,
                    tekst = regel,
                )
            }
            is DmDecryptedMessage.Deleted -> nl.wellevik.kampvuur.ui.gesprekken.Voorproefje.Verwijderd
            is DmDecryptedMessage.Unreadable -> nl.wellevik.kampvuur.ui.gesprekken.Voorproefje.Onleesbaar
        }

    // ---------------- Lezen + vastzetten ----------------

    /**
     * Markeert een persoonsgesprek als gelezen tot en met diens huidige laatste bericht
     * (`markRead`) en ververst daarna de lijst stil.
     */
    fun onMarkeerPriveGelezen(rij: GesprekRij.Prive) {
        // A conversation without a last message has no id to mark up to, so nothing happens.
        val laatsteBericht = rij.gesprek.laatsteBericht ?: return
        val berichtId = laatsteBericht.id
        viewModelScope.launch {
            dmRepository.markRead(rij.gesprek.memberId, berichtId)
            laad(stil = true)
        }
    }

    /**
     * Zet `rij` vast (`true`) of maak los (`false`). Bij succes worden `maximum` en
     * `aantal` bijgewerkt en de lijst stil herladen; bij een fout volgt een
     * [GesprekkenEvent.Error].
     */
    fun onZetFavoriet(rij: GesprekRij, favoriet: Boolean) {
        val sleutel = rij.sleutel
        // The key is added synchronously, before the launch, so a second tap arriving before the
        // request finishes is ignored.
        if (sleutel in _uiState.value.favorietBezigSleutels) return // dubbele-tik-beveiliging
        _uiState.value = _uiState.value.copy(
            favorietBezigSleutels = _uiState.value.favorietBezigSleutels + sleutel,
        )
        viewModelScope.launch {
            val result = gesprekkenApi.zetFavoriet(rij.soort, rij.doelId, favoriet)
            // The key is removed before the result is handled, so after a failure the user can tap
            // again right away.
            _uiState.value = _uiState.value.copy(
                favorietBezigSleutels = _uiState.value.favorietBezigSleutels - sleutel,
            )
            when (result) {
                is ApiResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        favorietenMaximum = result.value.maximum,
                        favorietenAantal = result.value.aantal,
                    )
                    laad(stil = true)
                }
                is ApiResult.Failure -> _events.trySend(
                    GesprekkenEvent.Error(result.detail ?: "Kon dit gesprek niet vastzetten"),
                )
            }
        }
    }

}
