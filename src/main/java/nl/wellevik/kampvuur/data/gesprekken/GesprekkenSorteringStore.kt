package nl.wellevik.kampvuur.data.gesprekken

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.MemberPreferencesUpdateRequest

/**
 * Bron-van-waarheid voor de gesprekkensortering. De keuze wordt via de
 * member-preferences op de server opgeslagen.
 *
 * [vulUitSessie] doet *geen* netwerk-call. Een `null`-waarde betekent dat er
 * nog geen sortering bekend is.
 */
class GesprekkenSorteringStore(private val api: RetrofitApi) {
    private val _waarde = MutableStateFlow<String?>(null)
    val waarde: StateFlow<String?> = _waarde.asStateFlow()

    /** Vul de waarde uit de sessie, alleen als er nog geen waarde is. */
    fun vulUitSessie(sessieWaarde: String?) {
        // Only the first call sets the value; later session loads never overwrite a sorting that
        // is already known, including one set through zet.
        if (_waarde.value == null) _waarde.value = sessieWaarde
    }

    /** Persist naar de server. Update [waarde] alleen bij succes (geen optimistic update op persisted state). */
    suspend fun zet(nieuweWaarde: String): ApiResult<Unit> =
        when (val status = apiCall { api.updateMemberPreferences(MemberPreferencesUpdateRequest(gesprekkenSortering = nieuweWaarde)) }) {
            is ApiResult.Success -> {
                // The server's stored sorting wins; if the response leaves it null, the requested
                // value is kept, so waarde never turns null after a success.
                _waarde.value = status.value.gesprekkenSortering ?: nieuweWaarde
                ApiResult.Success(Unit)
            }
            is ApiResult.Failure -> status
        }
}
