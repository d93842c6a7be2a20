/*
 * Each method wraps a single call on the injected RetrofitApi in apiCall and returns its
 * ApiResult. The repository keeps no state, so its calls need no fixed order. Photos and places
 * are fetched separately, and places are created, changed by id with a caller-built JSON body, and
 * deleted by id.
 */
package nl.wellevik.kampvuur.data.kaart

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.KaartFotoDto
import nl.wellevik.kampvuur.network.dto.KaartPlekDto
import nl.wellevik.kampvuur.network.dto.KaartPlekIn

import kotlinx.serialization.json.JsonObject

/** Haalt de foto's en plekken van de kaart op en beheert de plekken via de API. */
class KaartRepository(private val api: RetrofitApi) {

    suspend fun fotos(): ApiResult<List<KaartFotoDto>> = apiCall { api.getKaartFotos() }

    suspend fun plekken(): ApiResult<List<KaartPlekDto>> = apiCall { api.getKaartPlekken() }

    suspend fun maakPlek(
        naam: String,
        notitie: String?,
        latitude: Double,
        longitude: Double,
    ): ApiResult<KaartPlekDto> = apiCall {
        // The name is trimmed, and a note that is blank after trimming becomes null (for example "
        // " gives null), the same cleanup KaartLagen.patchBody applies before comparing edits.
        api.maakKaartPlek(
            KaartPlekIn(
                naam = naam.trim(),
                notitie = notitie?.trim()?.takeIf { it.isNotEmpty() },
                latitude = latitude,
                longitude = longitude,
            ),
        )
    }

    /** Stuurt [body] ongewijzigd door als wijziging van de plek. */
    suspend fun wijzigPlek(plekId: Int, body: JsonObject): ApiResult<KaartPlekDto> =
        apiCall { api.wijzigKaartPlek(plekId, body) }

    suspend fun verwijderPlek(plekId: Int): ApiResult<Unit> = apiCall { api.verwijderKaartPlek(plekId) }
}
