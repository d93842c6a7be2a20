/*
 * Fetches F1 sessions through the API, each call wrapped in apiCall, and logs a warning about an
 * empty feed at most once per repository instance.
 */
package nl.wellevik.kampvuur.data.f1

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.F1SessiesOut

class F1Repository(private val api: RetrofitApi) {
    /**
     * Both bounds default to null and are passed to the API unchanged.
     */
    suspend fun getSessies(
        van: String? = null,
        tot: String? = null,
    ): ApiResult<F1SessiesOut> = apiCall { api.getF1Sessies(van, tot) }

    /**
     * Starts false and is never reset, so later empty feeds stay silent.
     */
    private val leegGemeld = AtomicBoolean(false)

    /** Meldt één keer dat de F1-feed leeg terugkwam terwijl de F1-kalender aan staat. */
    fun logEmptyF1UnexpectedOnce() {
        // compareAndSet lets only one caller win, even across threads.
        if (leegGemeld.compareAndSet(false, true)) {
            Log.w("F1Repository", "F1-feed is leeg terwijl de F1-kalender aan staat")
        }
    }
}
