package nl.wellevik.kampvuur.data.agenda

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.data.util.map
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AgendaBronDto
import nl.wellevik.kampvuur.network.dto.AgendaVinkjeRequest

/** API-laag voor de eigen agenda-abonnementen: elke aanroep gaat via [apiCall] naar de Retrofit-interface. */
class AgendaAbonnementApi(private val api: RetrofitApi) {

    /** Alle bronnen waarop een abonnement kan bestaan. */
    suspend fun list(): ApiResult<List<AgendaBronDto>> = apiCall { api.getAgendaAbonnementen() }.map { it.bronnen }

    /** Abonnement op [bron] aanmaken — geeft de bijgewerkte bron terug. */
    suspend fun aanmaken(bron: String): ApiResult<AgendaBronDto> = apiCall { api.createAgendaAbonnement(bron) }

    /** Nieuwe abonnementslink voor [bron]; de oude werkt daarna niet meer. */
    suspend fun vernieuwen(bron: String): ApiResult<AgendaBronDto> = apiCall { api.vernieuwAgendaAbonnement(bron) }

    /** Abonnement op [bron] intrekken. */
    suspend fun intrekken(bron: String): ApiResult<AgendaBronDto> = apiCall { api.deleteAgendaAbonnement(bron) }

    /** Verjaardagen in het abonnement op [bron] aan of uit. */
    suspend fun zetVerjaardagen(bron: String, aan: Boolean): ApiResult<AgendaBronDto> =
        apiCall { api.zetVerjaardagenInAgenda(bron, AgendaVinkjeRequest(aan)) }

    /** F1-sessies in het abonnement op [bron] aan of uit. */
    suspend fun zetF1(bron: String, aan: Boolean): ApiResult<AgendaBronDto> =
        apiCall { api.zetF1InAgenda(bron, AgendaVinkjeRequest(aan)) }
}
