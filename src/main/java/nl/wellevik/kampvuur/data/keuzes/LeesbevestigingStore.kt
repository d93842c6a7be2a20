package nl.wellevik.kampvuur.data.keuzes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.MemberPreferencesUpdateRequest

/**
 * Leest en schrijft "deel je leesbevestigingen?" via de ledenvoorkeuren
 * (`shareReadReceipts`).
 *
 * Alleen in het geheugen: de stand wordt niet bewaard.
 */
class LeesbevestigingStore(
    private val api: RetrofitApi,
) {

    /**
     * Null until filled from a session or set by a successful call, so it is distinct from
     * NIET_GEKOZEN.
     */
    private val _stand = MutableStateFlow<LeesbevestigingStand?>(null)
    val stand: StateFlow<LeesbevestigingStand?> = _stand.asStateFlow()

    /** Vult vanuit een sessiesnapshot. */
    fun vulUitSessie(waarde: Boolean?) {
        _stand.value = standVan(waarde)
    }

    /**
     * Zet de keuze. Geeft de backend geen waarde terug, dan geldt de verstuurde keuze.
     * "Niet gekozen" is geen keuze die je kunt zetten.
     */
    suspend fun zet(deel: Boolean): ApiResult<Unit> = when (
        val result = apiCall {
            // On failure the state stays unchanged and the failure is passed on as is.
            api.updateMemberPreferences(
                MemberPreferencesUpdateRequest(shareReadReceipts = deel),
            )
        }
    ) {
        is ApiResult.Success -> {
            // The backend value wins when present; only when it returns null does the sent choice
            // count, so the state never becomes NIET_GEKOZEN here.
            _stand.value = standVan(result.value.shareReadReceipts ?: deel)
            ApiResult.Success(Unit)
        }

        is ApiResult.Failure -> result
    }

    companion object {
        /** Vertaalt een `Boolean?` naar de pagina-stand. Publiek voor sessie-overname. */
        fun standVan(waarde: Boolean?): LeesbevestigingStand = when (waarde) {
            // Exhaustive over true, false and null, so every Boolean? maps to exactly one state.
            true -> LeesbevestigingStand.DEELT
            false -> LeesbevestigingStand.DEELT_NIET
            null -> LeesbevestigingStand.NIET_GEKOZEN
        }
    }
}
