package nl.wellevik.kampvuur.network

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * De cookies van de server (de sessiecookie), in het geheugen en bewaard in de sessie-DataStore,
 * zodat een herstart ingelogd blijft. Bouwen gaat via [ApiConfig.buildCookieJar].
 */
class SessionCookieJar internal constructor(
    private val dataStore: DataStore<Preferences>,
    private val scope: CoroutineScope,
) : CookieJar {
    private val cookies = mutableListOf<Cookie>()
    private var geladen = false

    override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(this) {
        laad()
        val nu = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt < nu }
        cookies.filter { it.matches(url) }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        synchronized(this) {
            laad()
            val nu = System.currentTimeMillis()
            for (cookie in cookies) {
                this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                // A cookie set to expire is the server deleting it.
                if (cookie.expiresAt > nu) this.cookies += cookie
            }
        }
        bewaar()
    }

    /** Forgets every cookie, in memory and in the store. */
    fun clear() {
        synchronized(this) {
            geladen = true
            cookies.clear()
        }
        bewaar()
    }

    /**
     * Reads the stored cookies on first use, so they are in place for the very first request.
     * Runs on OkHttp's thread, never on the main thread.
     */
    private fun laad() {
        if (geladen) return
        geladen = true
        val regels = runBlocking { dataStore.data.first()[SLEUTEL] }.orEmpty()
        regels.mapNotNullTo(cookies) { regel ->
            val url = regel.substringBefore(' ').toHttpUrlOrNull() ?: return@mapNotNullTo null
            Cookie.parse(url, regel.substringAfter(' '))
        }
    }

    /** Writes the current cookies; the snapshot is taken inside the edit, so the last edit wins. */
    private fun bewaar() {
        scope.launch {
            dataStore.edit { prefs ->
                prefs[SLEUTEL] = synchronized(this@SessionCookieJar) {
                    cookies.map { "https://${it.domain}${it.path} $it" }.toSet()
                }
            }
        }
    }

    private companion object {
        val SLEUTEL = stringSetPreferencesKey("cookies")
    }
}
