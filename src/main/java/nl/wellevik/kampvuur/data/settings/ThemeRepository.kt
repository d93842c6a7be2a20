/*
 * Keeps the theme choice as a StateFlow read from DataStore, and writes new choices back in a
 * coroutine on the app scope so callers never suspend; a write appears in themeMode once DataStore
 * emits it.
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

/**
 * Houdt de thema-instelling bij, persistent in DataStore.
 */
class ThemeRepository(
    private val dataStore: DataStore<Preferences>,
    appScope: CoroutineScope,
) {
    /**
     * Eagerly starts collecting at construction, so the value is SYSTEM until the first read
     * completes.
     */
    val themeMode: StateFlow<ThemeMode> =
        dataStore.data
            .map { prefs ->
                prefs[THEME_MODE_KEY]?.let {
                    // An unknown stored name makes valueOf throw, which becomes null and so
                    // SYSTEM.
                    runCatching { ThemeMode.valueOf(it) }.getOrNull()
                } ?: ThemeMode.SYSTEM
            }
            .stateIn(appScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)

    private val scope: CoroutineScope = appScope

    fun setThemeMode(mode: ThemeMode) {
        scope.launch {
            dataStore.edit { prefs ->
                prefs[THEME_MODE_KEY] = mode.name
            }
        }
    }
}
