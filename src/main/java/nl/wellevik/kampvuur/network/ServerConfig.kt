package nl.wellevik.kampvuur.network

import android.content.Context

/**
 * Welke server de app gebruikt: de ingebouwde ([STANDAARD_BASE_URL]) of een eigen basis-URL
 * ([overrideBaseUrl]), te kiezen op het inlogscherm en bewaard over herstarts heen.
 */
object ServerConfig {
    /** The built-in server; requests built against it go to [overrideBaseUrl] when one is set. */
    const val STANDAARD_BASE_URL = "https://app-server.example/"

    private const val BESTAND = "server_config"
    private const val SLEUTEL = "override_base_url"

    /** The chosen base URL, always ending in `/`, or null for the built-in server. */
    @Volatile
    var overrideBaseUrl: String? = null
        private set

    /** Reads the saved choice; runs before any client is built (see AppContainer). */
    fun init(context: Context) {
        overrideBaseUrl = prefs(context).getString(SLEUTEL, null)
    }

    /** Saves [url] as the server to use; null goes back to the built-in server. */
    fun setOverride(context: Context, url: String?) {
        val waarde = url?.let { if (it.endsWith("/")) it else "$it/" }
        prefs(context).edit().putString(SLEUTEL, waarde).apply()
        overrideBaseUrl = waarde
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(BESTAND, Context.MODE_PRIVATE)
}
