package nl.wellevik.kampvuur.data.tags

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.network.ApiConfig

/** Sleutels van de gecachte tagcatalogus in de DataStore. */
private val REVISIE_KEY = stringPreferencesKey("tag_catalog_revisie")
private val TAGS_JSON_KEY = stringPreferencesKey("tag_catalog_tags_json")

private const val LOG_TAG = "TagCatalogCache"

/**
 * Houdt de tagcatalogus vers en cachet die lokaal.
 */
class TagCatalogCache(
    private val tagApi: TagCatalogApi,
    private val dataStore: DataStore<Preferences>,
) {
    private val _tags = MutableStateFlow<List<TagCount>>(emptyList())

    /** De best bekende tagcatalogus (uit cache na restart tot de server antwoordt). */
    val tags: StateFlow<List<TagCount>> = _tags.asStateFlow()

    /**
     * Zorgt dat de tags actueel zijn: laadt eerst de cache en haalt verse data op
     * wanneer de tagrevisie van de server afwijkt. Offline blijft de cache bestaan.
     */
    suspend fun ensureFresh() {
        val prefs = dataStore.data.first()
        val cachedRevisie = prefs[REVISIE_KEY]
        val cachedJson = prefs[TAGS_JSON_KEY]
        // A missing or unreadable cache leaves the current in-memory list untouched instead of
        // clearing it.
        if (cachedJson != null) {
            decode(cachedJson)?.let { _tags.value = it }
        }

        when (val r = tagApi.getRevision()) {
            is ApiResult.Success -> {
                // A differing revision, including a missing cached one, triggers a full fetch.
                // Otherwise the list loaded from cache stays.
                if (r.value.revisie != cachedRevisie) refreshFromServer()
                // anders blijft de in-memory (= gecachte) lijst geldig
            }
            is ApiResult.Failure -> {
                // Offline of netwerkfout: de cache blijft staan.
                Log.w(LOG_TAG, "Kon tagrevisie niet ophalen: ${r.detail}")
            }
        }
    }

    /**
     * Forceert een verse ophaal, los van de revisiecheck.
     * Offline: faalt stilletjes en bewaart de oude lijst.
     */
    suspend fun markStaleAndRefresh() {
        refreshFromServer()
    }

    private suspend fun refreshFromServer() {
        when (val r = tagApi.getCatalog()) {
            is ApiResult.Success -> {
                val tags = r.value.tags.map { TagCount(it.tag, it.aantal) }
                // Memory is updated before the write. If persisting fails, the flow holds the new
                // list while disk keeps the old one.
                _tags.value = tags
                // Revision and JSON are written in one edit, so a stored revision always matches
                // the stored list.
                dataStore.edit { prefs ->
                    prefs[REVISIE_KEY] = r.value.revisie
                    prefs[TAGS_JSON_KEY] = ApiConfig.json.encodeToString(
                        ListSerializer(TagCount.serializer()),
                        tags,
                    )
                }
            }

            is ApiResult.Failure -> Log.w(LOG_TAG, "Kon tagcatalogus niet ophalen: ${r.detail}")
        }
    }

    /**
     * Only SerializationException is caught. It yields null, meaning the cache is ignored; other
     * exceptions propagate.
     */
    private fun decode(json: String): List<TagCount>? = try {
        ApiConfig.json.decodeFromString(ListSerializer(TagCount.serializer()), json)
    } catch (e: SerializationException) {
        Log.w(LOG_TAG, "Kon bewaarde tagcatalogus niet lezen, negeer cache", e)
        null
    }
}
