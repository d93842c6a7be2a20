package nl.wellevik.kampvuur.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import nl.wellevik.kampvuur.network.dto.WsAction
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import nl.wellevik.kampvuur.network.dto.WsSubscribeMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * De ene WebSocket van de app. Verbindt vanzelf bij het eerste [subscribe] en opnieuw na een
 * verbroken verbinding, waarna de actieve topics opnieuw worden aangemeld. Alle frames, van
 * elk topic, komen op [events]; onleesbare frames vallen weg.
 *
 * The address is the chosen server ([ServerConfig.overrideBaseUrl]) when one is set, else
 * [baseUrl]; the session cookie comes from [okHttpClient]'s cookie jar.
 */
class WsClient(
    private val okHttpClient: OkHttpClient,
    private val baseUrl: String,
) {
    private val _events = MutableSharedFlow<WsEnvelopeDto>(extraBufferCapacity = 64)

    /** Hot; never fails or completes. */
    val events: SharedFlow<WsEnvelopeDto> = _events.asSharedFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val topics = linkedSetOf<String>()
    private var socket: WebSocket? = null

    fun subscribe(topic: String) = synchronized(this) {
        topics += topic
        stuur(WsAction.SUBSCRIBE, topic)
    }

    fun unsubscribe(topic: String) = synchronized(this) {
        topics -= topic
        stuur(WsAction.UNSUBSCRIBE, topic)
    }

    fun sendTyping(topic: String) = synchronized(this) {
        stuur(WsAction.TYPING, topic)
    }

    /** A new socket announces every active topic itself; OkHttp queues frames until it is open. */
    private fun stuur(action: String, topic: String) {
        val open = socket
        if (open != null) {
            open.send(frame(action, topic))
        } else if (topics.isNotEmpty()) {
            verbind()
        }
    }

    private fun verbind() {
        val basis = ServerConfig.overrideBaseUrl ?: baseUrl
        val ws = okHttpClient.newWebSocket(Request.Builder().url(basis + PAD).build(), Luisteraar())
        topics.forEach { ws.send(frame(WsAction.SUBSCRIBE, it)) }
        socket = ws
    }

    private fun frame(action: String, topic: String) =
        ApiConfig.json.encodeToString(WsSubscribeMessage(action = action, topic = topic))

    private inner class Luisteraar : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            runCatching { ApiConfig.json.decodeFromString<WsEnvelopeDto>(text) }
                .onSuccess { _events.tryEmit(it) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            verloren(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = verloren(webSocket)
    }

    /** Drops a lost socket and reconnects after a pause while any topic is still wanted. */
    private fun verloren(webSocket: WebSocket) {
        synchronized(this) {
            if (socket !== webSocket) return
            socket = null
        }
        scope.launch {
            delay(OPNIEUW_NA_MS)
            synchronized(this@WsClient) {
                if (socket == null && topics.isNotEmpty()) verbind()
            }
        }
    }

    private companion object {
        const val PAD = "api/ws"
        const val OPNIEUW_NA_MS = 3_000L
    }
}
