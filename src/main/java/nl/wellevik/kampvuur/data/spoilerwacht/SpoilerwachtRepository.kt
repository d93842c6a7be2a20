package nl.wellevik.kampvuur.data.spoilerwacht

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.SpoilerwachtActiefRequest
import nl.wellevik.kampvuur.network.dto.SpoilerwachtDto

/**
 * De spoilerwacht van een kanaal.
 *
 * Elke geslaagde stand wordt door de [Spoilerpoort] overgenomen.
 */
class SpoilerwachtRepository(
    private val api: RetrofitApi,
    private val poort: Spoilerpoort,
) {

    /** Haalt de spoilerwacht van dit kanaal op. */
    suspend fun getStand(kanaalId: Int): ApiResult<SpoilerwachtDto> =
        onthoud(kanaalId) { api.getSpoilerwacht(kanaalId) }

    /** Bevestigt de spoilerwacht van dit kanaal. */
    suspend fun bevestig(kanaalId: Int): ApiResult<SpoilerwachtDto> =
        onthoud(kanaalId) { api.bevestigSpoilerwacht(kanaalId) }

    /** Zet de spoilerwacht van dit kanaal aan of uit. */
    suspend fun zetActief(kanaalId: Int, actief: Boolean): ApiResult<SpoilerwachtDto> =
        onthoud(kanaalId) { api.zetSpoilerwacht(kanaalId, SpoilerwachtActiefRequest(actief)) }

    /** Voert de aanroep uit en geeft een geslaagde stand door aan de poort. */
    private suspend fun onthoud(
        kanaalId: Int,
        block: suspend () -> SpoilerwachtDto,
    ): ApiResult<SpoilerwachtDto> = apiCall(block).also {
        // Failures leave the gate untouched, so the previous state and refusals stay as they were.
        if (it is ApiResult.Success) {
            // Every successful call bumps the gate's generation, so channel lists started before
            // it will be skipped.
            poort.onStandOntvangen(kanaalId, it.value.stand)
        }
    }
}
