package nl.wellevik.kampvuur.playback.overvloeien

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The stored value is the seconds count, not the enum name, so renaming entries keeps saved
 * preferences valid.
 */
private val OVERVLOEI_SECONDEN_KEY = intPreferencesKey("player_overvloei_seconden")

/**
 * Bewaart de overvloei-voorkeur en houdt hem actueel als een [StateFlow]. DataStore kent geen
 * synchrone lees-actie, vandaar de stroom.
 */
class OvervloeiVoorkeur(
    private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope
) {
    /** Huidige keuze; [OvervloeiDuur.UIT] totdat de opgeslagen waarde gelezen is. */
    val duur: StateFlow<OvervloeiDuur> = dataStore.data
        .map { prefs -> OvervloeiDuur.vanSeconden(prefs[OVERVLOEI_SECONDEN_KEY]) }
        .stateIn(scope, SharingStarted.Eagerly, OvervloeiDuur.UIT)

    fun zet(duur: OvervloeiDuur) {
        // Runs asynchronously; the new value reaches [duur] only after the write completes and
        // DataStore re-emits.
        scope.launch {
            dataStore.edit { it[OVERVLOEI_SECONDEN_KEY] = duur.seconden }
        }
    }
}
