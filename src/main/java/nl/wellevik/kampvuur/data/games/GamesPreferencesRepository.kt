/*
 * Stores the games period in a DataStore and exposes it as an eagerly shared StateFlow that
 * setPeriod updates through background writes.
 */
package nl.wellevik.kampvuur.data.games

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private val GAMES_PERIOD_KEY = stringPreferencesKey("games_period")

class GamesPreferencesRepository(
    private val dataStore: DataStore<Preferences>,
    appScope: CoroutineScope,
) {
    // Falls back to MONTH when the key is missing, and holds MONTH until the first read.
    val period: StateFlow<String> = dataStore.data
        .map { prefs -> prefs[GAMES_PERIOD_KEY] ?: GamePeriod.MONTH }
        .stateIn(appScope, SharingStarted.Eagerly, GamePeriod.MONTH)

    private val scope = appScope

    // Returns before the write completes; period changes only once DataStore emits the edit.
    fun setPeriod(value: String) {
        scope.launch { dataStore.edit { it[GAMES_PERIOD_KEY] = value } }
    }
}
