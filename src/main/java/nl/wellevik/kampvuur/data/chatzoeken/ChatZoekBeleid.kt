/*
 * Runs chat searches and shared-item overviews through the API, with one Mutex per kind of call
 * taken by tryLock, so a second concurrent call of the same kind gets Bezig at once instead of
 * waiting. A search first trims its term and checks its length. On success, each result DTO is
 * mapped to a model object. On failure, the call gets a readable message from zoekFoutMelding and
 * a sessieWeg flag that is set only on status 401.
 */
package nl.wellevik.kampvuur.data.chatzoeken

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Het zoek-beleid boven op [ChatZoekApi]: lengte-controle, een wedstrijd-vrije rem en
 * de foutvertaling.
 *
 * De rem laat per soort aanroep er maar één tegelijk lopen; een tweede aanroep terwijl de
 * eerste nog loopt krijgt meteen [ZoekUitkomst.Bezig] terug.
 */
class ChatZoekBeleid(private val api: ChatZoekApi) {
    /**
     * zoekGaande guards only zoek and overzichtGaande only gedeeld, so a search and an overview
     * can run at the same time.
     */
    private val zoekGaande = Mutex()
    private val overzichtGaande = Mutex()

    /** Zoekt en mapt de treffers meteen naar opbouw-klare tekst-stukken. */
    suspend fun zoek(
        term: String,
        channelId: Int?,
        voorId: Int? = null,
    ): ZoekUitkomst<ZoekTreffer> {
        // The trimmed term is both length-checked and sent to the API, so surrounding spaces count
        // toward neither.
        val schoon = term.trim()
        when (zoektermStatus(schoon)) {
            ZoektermStatus.TE_KORT -> return ZoekUitkomst.TeKort
            ZoektermStatus.TE_LANG ->
                return ZoekUitkomst.Fout("Een zoekterm mag maximaal 100 tekens zijn.", sessieWeg = false)
            ZoektermStatus.GOED -> {}
        }
        // The lock is taken only after the length check passes, so a rejected term never makes a
        // parallel search return Bezig.
        if (!zoekGaande.tryLock()) {
            Log.d(TAG, "zoekopdracht genegeerd: er loopt er al een (rem 400ms per lid)")
            return ZoekUitkomst.Bezig
        }
        try {
            return when (val result = api.zoek(schoon, channelId, voorId)) {
                is ApiResult.Success -> {
                    // An invalid marking is only logged through the callback; the hit itself is
                    // still kept in the page.
                    val treffers = result.value.map { dto ->
                        dto.toTreffer { uitleg ->
                            Log.w(TAG, "ongeldige markering — $uitleg")
                        }
                    }
                    // Zero hits give Pagina(emptyList, true); any hit gives false.
                    ZoekUitkomst.Pagina(treffers, treffers.isEmpty())
                }
                is ApiResult.Failure -> {
                    Log.w(
                        TAG,
                        "zoeken mislukt: status=${result.statusCode} " +
                            "detail=${result.detail} netwerk=${result.isNetworkError}",
                    )
                    // A network failure may carry no status, so sessieWeg stays false unless the
                    // server answered 401.
                    ZoekUitkomst.Fout(
                        melding = zoekFoutMelding(
                            result.statusCode, result.detail, result.isNetworkError,
                        ),
                        sessieWeg = result.statusCode == 401,
                    )
                }
            }
        } finally {
            // Unlocking in finally frees the lock even when api.zoek throws; without it every
            // later search would return Bezig.
            zoekGaande.unlock()
        }
    }

    /** Laadt het overzicht van een soort voor een kanaal. */
    suspend fun gedeeld(
        channelId: Int,
        soort: GedeeldSoort,
        voorId: Int? = null,
    ): ZoekUitkomst<GedeeldItem> {
        // Unlike zoek, there is no input check, so the lock is taken right away.
        if (!overzichtGaande.tryLock()) {
            Log.d(
                TAG,
                "overzicht ${soort.queryWaarde} genegeerd: er loopt al een aanroep",
            )
            return ZoekUitkomst.Bezig
        }
        try {
            return when (val result = api.gedeeld(channelId, soort, voorId)) {
                is ApiResult.Success -> {
                    val items = result.value.map { dto -> dto.toGedeeldItem() }
                    ZoekUitkomst.Pagina(items, items.isEmpty())
                }
                is ApiResult.Failure -> {
                    Log.w(
                        TAG,
                        "overzicht ${soort.queryWaarde} mislukt: " +
                            "status=${result.statusCode} detail=${result.detail}",
                    )
                    ZoekUitkomst.Fout(
                        melding = zoekFoutMelding(
                            result.statusCode, result.detail, result.isNetworkError,
                        ),
                        sessieWeg = result.statusCode == 401,
                    )
                }
            }
        } finally {
            overzichtGaande.unlock()
        }
    }

    private companion object {
        const val TAG = "ChatZoeken"
    }
}
