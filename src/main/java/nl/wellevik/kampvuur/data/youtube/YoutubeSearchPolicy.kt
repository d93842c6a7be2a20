package nl.wellevik.kampvuur.data.youtube

import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * Voert de YouTube-zoekactie uit en zet het antwoord om naar een
 * [YoutubeSearchOutcome]; fouten gaan ongewijzigd door.
 */
class YoutubeSearchPolicy(private val searchApi: YoutubeSearchApi) {

    /**
     * Copies zoekterm and zoekopdrachtenOver unchanged and maps each result through toCandidate,
     * keeping order; an empty result list gives an empty outcome. Failure is returned as the same
     * object.
     */
    suspend fun search(query: String): ApiResult<YoutubeSearchOutcome> =
        when (val res = searchApi.search(query)) {
            is ApiResult.Success -> ApiResult.Success(
                YoutubeSearchOutcome(
                    zoekterm = res.value.zoekterm,
                    zoekopdrachtenOver = res.value.zoekopdrachtenOver,
                    resultaten = res.value.resultaten.map { it.toCandidate() },
                ),
            )
            is ApiResult.Failure -> res
        }
}
