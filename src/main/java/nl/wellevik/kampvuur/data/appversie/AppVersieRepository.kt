package nl.wellevik.kampvuur.data.appversie

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.dto.AppVersieStatusDto

/** Welke platformslag wij aan kampbeheer vragen, Android. */
private const val PLATFORM_ANDROID = "android"

/** Tag voor logregels van deze keten. */
private const val TAG = "AppVersie"

/** DataStore-sleutel voor de laatst gemelde versie ("al gemeld"). */
private val LAATST_GEMELDE_VERSIE_KEY = stringPreferencesKey("app_versie_laatst_gemelde_versie")

/**
 * Praat met kampbeheer over de app-versie en onthoudt welke laatste versie
 * al aan de gebruiker is gemeld.
 *
 * Zodra iets misgaat geeft de keten [AppVersieUitkomst.NietsTonen].
 */
class AppVersieRepository(
    private val api: AppVersieApi,
    private val dataStore: DataStore<Preferences>,
    private val appScope: CoroutineScope,
    private val eigenVersie: String = "2.56",
) {

    /**
     * Vraagt de status bij kampbeheer. Gooit alleen een annulering door: bij
     * een ander falen wordt dat gelogd en komt [AppVersieUitkomst.NietsTonen]
     * terug. Een defect aan deze check mag de app-start niet blokkeren.
     */
    suspend fun controleer(): AppVersieUitkomst = try {
        when (val result = api.getStatus(PLATFORM_ANDROID, eigenVersie)) {
            is ApiResult.Success -> beoordeelMet(result.value)
            is ApiResult.Failure -> {
                // Geen bruikbaar antwoord: loggen en zonder status beoordelen.
                Log.i(TAG, "Update-controle overgeslagen: ${result.statusCode ?: "geen verbinding"}")
                // Still goes through beoordeel rather than returning directly, so any future
                // status-independent rule applies here too; with null the result is NietsTonen.
                beoordeelMet(null)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so cancelling the caller's coroutine still cancels; the broad catch below would
        // otherwise swallow it and return NietsTonen.
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "Update-controle mislukt, app start gewoon door", e)
        AppVersieUitkomst.NietsTonen
    }

    internal suspend fun beoordeelMet(dto: AppVersieStatusDto?): AppVersieUitkomst {
        val alGemeld = alGemeldeVersie()
        return beoordeel(dto, alGemeld)
    }

    /**
     * Onthoudt voor welke laatste versie de adviesmelding is getoond, zodat
     * dezelfde melding niet opnieuw verschijnt. Schrijft op de app-brede
     * coroutine-scope; falen wordt alleen gelogd.
     */
    fun markeerGemeld(laatsteVersie: String?) {
        // A window without a version cannot be matched later in beoordeel, so there is nothing
        // worth storing.
        if (laatsteVersie == null) return
        // Launched on appScope, not the caller's scope, so the write survives when the dialog's
        // screen is closed; the caller does not wait for it.
        appScope.launch {
            runCatching {
                dataStore.edit { it[LAATST_GEMELDE_VERSIE_KEY] = laatsteVersie }
            }.onFailure { Log.w(TAG, "Kon 'al gemeld' niet vastleggen", it) }
        }
    }

    // A read failure yields null, which makes beoordeel treat the update as never reported, so the
    // optional dialog may reappear rather than stay hidden.
    private suspend fun alGemeldeVersie(): String? = runCatching {
        dataStore.data.first()[LAATST_GEMELDE_VERSIE_KEY]
    }.onFailure { Log.w(TAG, "Kon 'al gemeld' niet lezen, ga uit van nog nooit gemeld", it) }
        .getOrNull()
}
