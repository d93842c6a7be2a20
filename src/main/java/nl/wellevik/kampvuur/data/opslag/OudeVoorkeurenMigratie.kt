/*
 * Copies old preference values into a new DataStore once, as a DataMigration. The migration runs
 * while oudBestand exists. The values are read from a store opened on the file that
 * preferencesDataStoreFile(naam) resolves, and cleanUp then deletes oudBestand.
 */
package nl.wellevik.kampvuur.data.opslag

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import kotlinx.coroutines.flow.first

/**
 * Neemt de waarden uit de oude datastore over in de nieuwe en verwijdert daarna het oude bestand.
 */
internal class OudeVoorkeurenMigratie(
    private val context: Context,
    private val naam: String,
    private val oudBestand: File,
) : DataMigration<Preferences> {
    /**
     * Kept after the first migrate so that a repeated call reuses one store instead of opening a
     * second one on the same file.
     */
    private var oud: DataStore<Preferences>? = null

    override suspend fun shouldMigrate(currentData: Preferences): Boolean = oudBestand.exists()

    override suspend fun migrate(currentData: Preferences): Preferences {
        val oudeStore = oud ?: PreferenceDataStoreFactory.create(produceFile = {
            context.preferencesDataStoreFile(naam)
        }).also { oud = it }
        // A failed read makes the migration a no-op and leaves the current data unchanged.
        val oudeWaarden = runCatching { oudeStore.data.first() }.getOrNull() ?: return currentData
        return currentData.toMutablePreferences().apply {
            // Old values overwrite new ones under the same key: with new theme=dark and old
            // theme=light, the result holds light.
            oudeWaarden.asMap().forEach { (sleutel, waarde) ->
                @Suppress("UNCHECKED_CAST")
                set(sleutel as Preferences.Key<Any>, waarde)
            }
        }
    }

    /**
     * A failed delete is ignored, and then shouldMigrate stays true on the next start.
     */
    override suspend fun cleanUp() {
        runCatching { oudBestand.delete() }
    }
}
