/*
 * Persists the version code of the release notes last seen. getLastSeenVersionCode reads one
 * DataStore snapshot and gives null when nothing is stored.
 */
package nl.wellevik.kampvuur.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ReleaseNotesRepository(
    private val dataStore: DataStore<Preferences>,
    private val appScope: CoroutineScope
) {
    suspend fun getLastSeenVersionCode(): Int? =
        dataStore.data.first()[LAST_SEEN_VERSION_KEY]

    /**
     * Stores 81 when called without an argument. The write runs in the app scope, so callers
     * cannot await it.
     */
    fun markSeen(versionCode: Int = 81) {
        appScope.launch {
            dataStore.edit { prefs ->
                prefs[LAST_SEEN_VERSION_KEY] = versionCode
            }
        }
    }
}
