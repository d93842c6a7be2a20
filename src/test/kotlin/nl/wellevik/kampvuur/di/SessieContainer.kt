package nl.wellevik.kampvuur.di

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import nl.wellevik.kampvuur.data.connectivity.ConnectivityObserver
import nl.wellevik.kampvuur.data.session.SessionRepository
import nl.wellevik.kampvuur.network.ApiConfig
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.ServerConfig
import nl.wellevik.kampvuur.network.SessionEvents
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.getSessionDataStore

/**
 * The session part of [AppContainer], built line for line as its code builds it (AppContainer
 * itself does not compile yet). A second instance on the same context is an app restart.
 */
class SessieContainer(context: Context) {
    init {
        // Kotlin runs init blocks and property initialisers in declaration order, so this runs
        // before any client below is built.
        ServerConfig.init(context)
    }

    /**
     * With a SupervisorJob, one failing child does not cancel the others; stop() cancels them all.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val connectivityObserver: ConnectivityObserver = ConnectivityObserver(context.applicationContext)
    val sessionEvents = SessionEvents()
    val cookieJar = ApiConfig.buildCookieJar(context.applicationContext.getSessionDataStore(), appScope)
    /**
     * Retrofit and the WebSocket client share this client and its cookie jar, so both carry the
     * same login session.
     */
    val okHttpClient = ApiConfig.buildOkHttpClient(cookieJar, sessionEvents)
    private val api: RetrofitApi = ApiConfig.buildRetrofit(okHttpClient).create(RetrofitApi::class.java)
    val sessionRepository = SessionRepository(api, cookieJar, sessionEvents, appScope)
    val wsClient: WsClient = WsClient(okHttpClient, ServerConfig.STANDAARD_BASE_URL)

    fun stop() = appScope.cancel()
}
