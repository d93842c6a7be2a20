package nl.wellevik.kampvuur.network

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Bouwt de netwerklaag: de gedeelde [json], de cookie jar, de ene OkHttp-client en Retrofit.
 */
object ApiConfig {
    /**
     * Shared by Retrofit and every hand-decoded body. The DTOs model parts of the server's
     * objects, so unknown keys are skipped; defaults are not encoded, so a field left at its
     * default is not sent.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    fun buildCookieJar(dataStore: DataStore<Preferences>, scope: CoroutineScope): SessionCookieJar =
        SessionCookieJar(dataStore, scope)

    /**
     * The app's one client. Requests addressed to the built-in server go to the chosen one
     * ([ServerConfig.overrideBaseUrl]) at the moment they are sent. A 401 on a request that
     * carried the session cookie means the server dropped the session: [sessionEvents] reports a
     * forced logout. The login POST is left out, since a 401 there is a wrong password; other
     * statuses (403 too) are left to the caller.
     */
    fun buildOkHttpClient(cookieJar: SessionCookieJar, sessionEvents: SessionEvents): OkHttpClient =
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url.toString()
                val gekozen = ServerConfig.overrideBaseUrl
                if (gekozen == null || !url.startsWith(ServerConfig.STANDAARD_BASE_URL)) {
                    chain.proceed(request)
                } else {
                    val naar = gekozen + url.removePrefix(ServerConfig.STANDAARD_BASE_URL)
                    chain.proceed(request.newBuilder().url(naar).build())
                }
            }
            .addNetworkInterceptor { chain ->
                val request = chain.request()
                val response = chain.proceed(request)
                val inloggen = request.method == "POST" && request.url.encodedPath.endsWith("/api/session")
                if (response.code == 401 && request.header("Cookie") != null && !inloggen) {
                    sessionEvents.meldGedwongenUitlog()
                }
                response
            }
            .build()

    /** Paths in [RetrofitApi] have no leading slash, so they resolve against the base URL. */
    fun buildRetrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(ServerConfig.STANDAARD_BASE_URL)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
}
