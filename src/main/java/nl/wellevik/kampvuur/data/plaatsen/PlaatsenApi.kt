package nl.wellevik.kampvuur.data.plaatsen

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi

/**
 * Plaats opzoeken op naam of adres.
 *
 * Een geslaagd serverantwoord wordt via [PlaatsZoekBeleid.uitkomst] vertaald naar een
 * [PlaatsZoekUitkomst]; een mislukte aanroep komt ongewijzigd als [ApiResult.Failure] terug.
 */
class PlaatsenApi(private val api: RetrofitApi) {

    /**
     * The term is trimmed here too, so magZoeken and the request judge the same text; the default
     * limit matches MAX_RESULTATEN.
     */
    suspend fun zoek(zoekterm: String, limiet: Int = 5): ApiResult<PlaatsZoekUitkomst> =
        when (val result = apiCall { api.zoekPlaats(zoekterm.trim(), limiet) }) {
            is ApiResult.Success -> ApiResult.Success(PlaatsZoekBeleid.uitkomst(result.value))
            is ApiResult.Failure -> result
        }
}
