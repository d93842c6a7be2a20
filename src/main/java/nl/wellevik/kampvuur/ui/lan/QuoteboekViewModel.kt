package nl.wellevik.kampvuur.ui.lan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.lan.LanRepository
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.LanQuoteDto

/**
 * Quoteboek. Laadt de quotes via [LanRepository.getQuotes]; werkt na een
 * succesvolle bewerking/verwijdering de eigen in-memory lijst bij (geen extra
 * round-trip).
 *
 * [magVerwijderen] is [currentMemberRole] == "admin". Als [initialQuoteId] is
 * opgegeven, wordt die quote na het laden gemarkeerd als hij in de lijst staat,
 * en anders verschijnt er een passieve melding.
 */
class QuoteboekViewModel(
    private val lanRepository: LanRepository,
    private val currentMemberRole: String,
    private val initialQuoteId: Int? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(QuoteboekUiState())
    val uiState: StateFlow<QuoteboekUiState> = _uiState.asStateFlow()

    /** True als de huidige gebruiker admin is. */
    val magVerwijderen: Boolean = currentMemberRole == "admin"

    init {
        ververs()
    }

    /** (Her)laadt de quotes. */
    fun ververs() {
        viewModelScope.launch {
            // The loading flag is set on a copy of the current state, so open dialogs and earlier
            // errors survive a reload.
            _uiState.value = _uiState.value.copy(isLoading = true)
            when (
                val res = lanRepository.getQuotes(
                    limit = QUOTE_OPHAAL_LIMIET,
                )
            ) {
                is ApiResult.Success -> {
                    // The highlight and the notice both derive from the same fresh list, so a
                    // reload after a deletion can turn a highlight into the "no longer in the
                    // book" notice.
                    _uiState.value = _uiState.value.copy(
                        quotes = res.value,
                        isLoading = false,
                        error = null,
                        highlightQuoteId = initialQuoteId?.takeIf { id ->
                            res.value.any { it.id == id }
                        },
                        melding = when {
                            // Without an initial quote, an existing notice is kept untouched
                            // rather than cleared by a reload.
                            initialQuoteId == null -> _uiState.value.melding
                            res.value.any { it.id == initialQuoteId } -> null
                            else -> "Deze quote staat niet meer in het boekje."
                        },
                    )
                }
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = res.detail ?: "Kon het quoteboek niet laden",
                )
            }
        }
    }

    /** Opent de bewerk-dialoog voor [quote], met de actuele waarden als invoer. */
    fun onBewerk(quote: LanQuoteDto) {
        // A null saidByName falls back to the display text, and both null gives "", so the
        // original and the input start equal and an untouched dialog counts as empty.
        val zegerNaam = quote.saidByName ?: quote.saidByDisplay.orEmpty()
        _uiState.value = _uiState.value.copy(
            bewerken = QuoteBewerking(
                quote = quote,
                tekst = quote.text,
                gezegdDoor = zegerNaam,
                tekstBijOpenen = quote.text,
                gezegdDoorBijOpenen = zegerNaam,
            ),
        )
    }

    /** Werkt de invoer van de bewerk-dialoog bij. */
    fun onBewerkingChanged(bewerking: QuoteBewerking) {
        _uiState.value = _uiState.value.copy(bewerken = bewerking)
    }

    /** Sluit de bewerk-dialoog zonder opslaan. */
    fun onBewerkingGesloten() {
        _uiState.value = _uiState.value.copy(bewerken = null)
    }

    /** Slaat de bewerking op en werkt de lijst bij. */
    fun onBewerkingOpgeslagen() {
        val bewerking = _uiState.value.bewerken ?: return
        // Blank text returns without closing the dialog or giving feedback, so the dialog stays
        // open with its input.
        if (bewerking.tekst.isBlank()) return
        val wijziging = quoteWijziging(bewerking)
        // A change that alters neither text nor speaker sends no request and closes the dialog as
        // if it were saved.
        if (wijziging.isLeeg()) {
            // Niets gewijzigd, sluit stilzwijgend.
            _uiState.value = _uiState.value.copy(bewerken = null)
            return
        }
        viewModelScope.launch {
            // The stored dialog is overwritten with the snapshot taken before launch, so edits
            // typed while saving are lost on both success and failure.
            _uiState.value = _uiState.value.copy(bewerken = bewerking.copy(isOpslaan = true))
            val res = lanRepository.updateQuote(
                id = bewerking.quote.id,
                text = wijziging.text,
                saidByName = wijziging.saidByName,
            )
            when (res) {
                is ApiResult.Success -> {
                    // Only the returned quote is replaced by id; the order and the other entries
                    // stay as loaded, and an id missing from the list changes nothing.
                    val bijgewerkt = _uiState.value.quotes.map {
                        if (it.id == res.value.id) res.value else it
                    }
                    _uiState.value = _uiState.value.copy(bewerken = null, quotes = bijgewerkt)
                }
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    bewerken = bewerking.copy(isOpslaan = false),
                    error = res.detail ?: "Kon de quote niet opslaan",
                )
            }
        }
    }

    /** Opent de revisiegeschiedenis-dialoog en laadt de revisies. */
    fun onGeschiedenisGevraagd(quote: LanQuoteDto) {
        // The old revisions are cleared first, so the dialog shows loading rather than another
        // quote's history.
        _uiState.value = _uiState.value.copy(geschiedenisVoor = quote, revisies = null)
        viewModelScope.launch {
            when (val res = lanRepository.getQuoteRevisions(quote.id)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(revisies = res.value)
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    geschiedenisVoor = null,
                    error = res.detail ?: "Kon de geschiedenis niet laden",
                )
            }
        }
    }

    /** Sluit de revisiegeschiedenis-dialoog. */
    fun onGeschiedenisGesloten() {
        _uiState.value = _uiState.value.copy(geschiedenisVoor = null, revisies = null)
    }

    /** Vraagt om bevestiging voor het verwijderen. */
    fun onVerwijderGevraagd(quote: LanQuoteDto) {
        _uiState.value = _uiState.value.copy(verwijderBevestiging = quote)
    }

    /** Annuleert een verwijder-bevestiging. */
    fun onVerwijderGeannuleerd() {
        _uiState.value = _uiState.value.copy(verwijderBevestiging = null)
    }

    /** Bevestigt het verwijderen en werkt de lijst bij. */
    fun onVerwijderBevestigd() {
        val quote = _uiState.value.verwijderBevestiging ?: return
        // The confirmation is cleared before the request, so a second confirm cannot delete the
        // same quote twice; on failure the quote stays in the list.
        _uiState.value = _uiState.value.copy(verwijderBevestiging = null)
        viewModelScope.launch {
            when (val res = lanRepository.deleteQuote(quote.id)) {
                is ApiResult.Success -> _uiState.value = _uiState.value.copy(
                    quotes = _uiState.value.quotes.filter { it.id != quote.id },
                )
                is ApiResult.Failure -> _uiState.value = _uiState.value.copy(
                    error = res.detail ?: "Kon de quote niet verwijderen",
                )
            }
        }
    }

    /**
     * Clears the error after the UI has shown it once.
     */
    fun onFoutGezien() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    /**
     * Clears the notice after the UI has shown it once.
     */
    fun onMeldingGezien() {
        _uiState.value = _uiState.value.copy(melding = null)
    }

    /**
     * Clears the highlight so it is not shown again on the next collection.
     */
    fun onHighlightGezien() {
        _uiState.value = _uiState.value.copy(highlightQuoteId = null)
    }
}

/** Hoeveel quotes er maximaal in één keer opgehaald worden. */
private const val QUOTE_OPHAAL_LIMIET = 500
