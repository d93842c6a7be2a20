/*
 * Stores whether the notification permission prompt has been shown. hasPrompted mirrors the stored
 * flag as a StateFlow collected eagerly in the app scope. markPrompted writes true in that same
 * scope.
 */
package nl.wellevik.kampvuur.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificationPermissionRepository(
    private val dataStore: DataStore<Preferences>,
    appScope: CoroutineScope
) {
    /**
     * Holds false until DataStore first emits, and also while the key is absent.
     */
    val hasPrompted: StateFlow<Boolean> = dataStore.data
        .map { prefs -> prefs[NOTIFICATIONS_PROMPTED_KEY] ?: false }
        .stateIn(appScope, SharingStarted.Eagerly, initialValue = false)

    private val scope = appScope

    /**
     * Returns before the write commits, so hasPrompted changes only after the edit lands.
     */
    fun markPrompted() {
        scope.launch {
            dataStore.edit { prefs ->
                prefs[NOTIFICATIONS_PROMPTED_KEY] = true
            }
        }
    }
}
