/*
 * Persists three small navigation values in a Preferences DataStore under fixed keys. Each getter
 * suspends for one snapshot via first() and returns null if the key was never written. Each setter
 * launches an edit on the injected scope and returns at once, so a read right after a write may
 * still see the old value.
 */
package nl.wellevik.kampvuur.data.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Small nav-state values kept in DataStore: what the user last had open
// on the Music and Agenda screens, plus the last seen LAN queue size.

private val LAST_MUSIC_CHIP_KEY = stringPreferencesKey("nav_last_music_chip")
private val LAST_AGENDA_VIEW_KEY = stringPreferencesKey("nav_last_agenda_view")

/**
 * Stored as an Int key, so a count that was never recorded reads as null, not zero.
 */
private val LAN_QUEUE_SEEN_COUNT_KEY = intPreferencesKey("nav_lan_queue_seen_count")

class NavStateRepository(
    private val dataStore: DataStore<Preferences>,
    private val appScope: CoroutineScope
) {
    suspend fun getLastMusicChipName(): String? =
        dataStore.data.first()[LAST_MUSIC_CHIP_KEY]

    // Fire-and-forget write on the app scope.
    fun setLastMusicChipName(name: String) {
        appScope.launch {
            dataStore.edit { it[LAST_MUSIC_CHIP_KEY] = name }
        }
    }

    suspend fun getLastAgendaViewName(): String? =
        dataStore.data.first()[LAST_AGENDA_VIEW_KEY]

    fun setLastAgendaViewName(name: String) {
        appScope.launch {
            dataStore.edit { it[LAST_AGENDA_VIEW_KEY] = name }
        }
    }

    suspend fun getLanQueueSeenCount(): Int? =
        dataStore.data.first()[LAN_QUEUE_SEEN_COUNT_KEY]

    fun setLanQueueSeenCount(count: Int) {
        // Each call launches its own edit; DataStore applies edits one at a time, so the last edit
        // applied wins.
        appScope.launch {
            dataStore.edit { it[LAN_QUEUE_SEEN_COUNT_KEY] = count }
        }
    }
}
