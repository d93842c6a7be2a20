/*
 * Keeps navigation preferences in a Preferences DataStore: the bar ids, the first time each
 * function was seen, whether the explanation was shown, and the last function id. Lists are stored
 * as one string joined by '|', and seen times as "id=millis" entries inside that string. Readers
 * split these strings back and drop blank or malformed entries. Each Flow maps the same data
 * stream, so every edit makes all four emit again.
 */
package nl.wellevik.kampvuur.data.navigatie

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LokaleNavigatieVoorkeuren(
    private val dataStore: DataStore<Preferences>,
) : NavigatieVoorkeuren {

    /**
     * Null only when the key was never written; saving an empty list stores "" and reads back as
     * an empty list.
     */
    override val balkIds: Flow<List<String>?> = dataStore.data.map { voorkeuren ->
        voorkeuren[BALK_KEY]?.naarLijst()
    }

    override val gezienOp: Flow<Map<String, Long>> = dataStore.data.map { voorkeuren ->
        val opgeslagen = voorkeuren[GEZIEN_KEY].orEmpty()
        opgeslagen.naarLijst().mapNotNull { paar ->
            val idEnTijd = paar.split("=", limit = 2)
            val id = idEnTijd.getOrNull(0)
            val tijd = idEnTijd.getOrNull(1)?.toLongOrNull()
            if (id.isNullOrBlank() || tijd == null) null else id to tijd
        }.toMap()
    }

    /**
     * Reads false until markeerUitlegGetoond has run once.
     */
    override val uitlegGetoond: Flow<Boolean> = dataStore.data.map { voorkeuren ->
        voorkeuren[UITLEG_KEY] ?: false
    }

    override val laatsteFunctieId: Flow<String?> = dataStore.data.map { voorkeuren ->
        voorkeuren[LAATSTE_FUNCTIE_KEY]
    }

    override suspend fun zetBalkIds(ids: List<String>) {
        // Reading splits on '|', so an id containing '|' comes back as separate ids.
        dataStore.edit { voorkeuren -> voorkeuren[BALK_KEY] = ids.joinToString("|") }
    }

    override suspend fun markeerGezien(functieId: String, opMillis: Long) {
        dataStore.edit { voorkeuren ->
            val huidig = voorkeuren[GEZIEN_KEY].orEmpty().naarLijst()
            // Bestaat de markering al, dan niet overschrijven.
            if (huidig.none { it.startsWith("$functieId=") }) {
                voorkeuren[GEZIEN_KEY] = (huidig + "$functieId=$opMillis").joinToString("|")
            }
        }
    }

    override suspend fun markeerUitlegGetoond() {
        dataStore.edit { voorkeuren -> voorkeuren[UITLEG_KEY] = true }
    }

    override suspend fun zetLaatsteFunctieId(functieId: String) {
        dataStore.edit { voorkeuren -> voorkeuren[LAATSTE_FUNCTIE_KEY] = functieId }
    }

    /** Splitst de opgeslagen regel op '|' in losse, niet-lege delen. */
    private fun String.naarLijst(): List<String> = split("|").filter { it.isNotBlank() }
}
