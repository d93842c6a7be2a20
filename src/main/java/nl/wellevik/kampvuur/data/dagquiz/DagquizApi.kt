/*
 * Exposes each dagquiz endpoint of the wrapped RetrofitApi as a suspend function that runs the
 * call through apiCall and returns its ApiResult. The only state is that api reference, so methods
 * can be called in any order, and the caller decides the sequence of scherpstel, vraag and
 * antwoord.
 */
package nl.wellevik.kampvuur.data.dagquiz

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordRequest
import nl.wellevik.kampvuur.network.dto.DagquizAntwoordResultDto
import nl.wellevik.kampvuur.network.dto.DagquizKlassementDto
import nl.wellevik.kampvuur.network.dto.DagquizMeldenRequest
import nl.wellevik.kampvuur.network.dto.DagquizOnderlingDto
import nl.wellevik.kampvuur.network.dto.DagquizScherpstellenDto
import nl.wellevik.kampvuur.network.dto.DagquizUitslagDto
import nl.wellevik.kampvuur.network.dto.DagquizVandaagDto
import nl.wellevik.kampvuur.network.dto.DagquizVraagDto
import nl.wellevik.kampvuur.network.dto.OkResponse

/**
 * Dunne API-laag voor de dagquiz. Vraag- en antwoord-calls dragen een `niveau`;
 * elke call wordt via [apiCall] in een [ApiResult] verpakt.
 */
class DagquizApi(private val api: RetrofitApi) {

    suspend fun getVandaag(): ApiResult<DagquizVandaagDto> = apiCall { api.getDagquizVandaag() }

    /** Eén scherpstel-call voor zowel zonder (`inzet=false`) als met inzet (`inzet=true`). */
    suspend fun scherpstel(niveau: String, inzet: Boolean): ApiResult<DagquizScherpstellenDto> =
        apiCall { api.scherpstelDagquiz(niveau, inzet) }

    /**
     * Fetches the question for the given niveau, which the caller must pass again to antwoord.
     */
    suspend fun getVraag(niveau: String): ApiResult<DagquizVraagDto> =
        apiCall { api.getDagquizVraag(niveau) }

    /**
     * The niveau and the chosen index are packed into one DagquizAntwoordRequest body.
     */
    suspend fun antwoord(niveau: String, gekozenIndex: Int): ApiResult<DagquizAntwoordResultDto> =
        apiCall { api.antwoordDagquiz(DagquizAntwoordRequest(niveau, gekozenIndex)) }

    /**
     * A null dag is passed unchanged to the RetrofitApi call.
     */
    suspend fun getUitslag(dag: String? = null): ApiResult<DagquizUitslagDto> =
        apiCall { api.getDagquizUitslag(dag) }

    /**
     * Only periode is required; dag and limiet default to null and go through unchanged.
     */
    suspend fun getKlassement(periode: String, dag: String? = null, limiet: Int? = null): ApiResult<DagquizKlassementDto> =
        apiCall { api.getDagquizKlassement(periode, dag, limiet) }

    /**
     * Both filters are optional and forwarded as given.
     */
    suspend fun getOnderling(tegen: Int? = null, periode: String? = null): ApiResult<DagquizOnderlingDto> =
        apiCall { api.getDagquizOnderling(tegen, periode) }

    /**
     * The question id and the reason text are sent together in one DagquizMeldenRequest body.
     */
    suspend fun meld(vraagId: Int, reden: String): ApiResult<OkResponse> =
        apiCall { api.meldDagquizVraag(DagquizMeldenRequest(vraagId, reden)) }
}
