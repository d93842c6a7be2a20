/*
 * Stores one tips on/off flag in Preferences DataStore and exposes it as a StateFlow that follows
 * stored changes; writes run asynchronously in the app scope, so the flow reflects them only after
 * the edit commits.
 */
package nl.wellevik.kampvuur.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal val FIKKIE_TIPS_ENABLED_KEY = booleanPreferencesKey("fikkie_tips_enabled")

class FikkieTipsRepository(
    private val dataStore: DataStore<Preferences>,
    private val appScope: CoroutineScope,
) {
    // An absent key reads as true, so tips stay on until explicitly disabled.
    val tipsEnabled: StateFlow<Boolean> = dataStore.data
        .map { it[FIKKIE_TIPS_ENABLED_KEY] ?: true }
        .stateIn(appScope, SharingStarted.Eagerly, true)

    fun setTipsEnabled(enabled: Boolean) {
        // Returns before the write completes; callers should observe tipsEnabled for the result.
        appScope.launch {
            dataStore.edit { it[FIKKIE_TIPS_ENABLED_KEY] = enabled }
        }
    }
}
