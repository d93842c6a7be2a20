package nl.wellevik.kampvuur.data.wifi

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.WifiNetworkDto
import nl.wellevik.kampvuur.network.dto.WifiNetworkRequest

/** API-laag voor Wi-Fi op de locatie: elke aanroep gaat via [apiCall] naar de Retrofit-interface. */
class WifiApi(private val api: RetrofitApi) {

    /** Alle Wi-Fi-netwerken van de locatie. */
    suspend fun list(): ApiResult<List<WifiNetworkDto>> = apiCall { api.getWifiNetworks() }

    /** Eigen Wi-Fi-netwerk toevoegen — geeft het nieuwe record terug. */
    suspend fun create(body: WifiNetworkRequest): ApiResult<WifiNetworkDto> =
        apiCall { api.createWifiNetwork(body) }

    /** Eigen Wi-Fi-netwerk bewerken (alles opnieuw meesturen) — geeft het bijgewerkte record terug. */
    suspend fun update(id: Int, body: WifiNetworkRequest): ApiResult<WifiNetworkDto> =
        apiCall { api.updateWifiNetwork(id, body) }

    /** Eigen Wi-Fi-netwerk verwijderen. */
    suspend fun delete(id: Int): ApiResult<OkResponse> =
        apiCall { api.deleteWifiNetwork(id) }
}
