// Stand-in for the app's own server (not the real backend): the WebSocket handshake (session
// cookie required) and the topics each socket subscribed to, so areas can push frames to them.
package nl.wellevik.kampvuur.backend

import nl.wellevik.kampvuur.network.dto.WsAction
import nl.wellevik.kampvuur.network.dto.WsEnvelopeDto
import nl.wellevik.kampvuur.network.dto.WsSubscribeMessage
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** An open socket, its member and the topics it subscribed to. */
class WsVerbinding(val lid: Lid, val socket: WebSocket) {
    val topics: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
}

class WsStaat {
    val verbindingen: MutableList<WsVerbinding> = java.util.concurrent.CopyOnWriteArrayList()
}

val Backend.ws: WsStaat get() = staat(WsStaat::class) { WsStaat() }

/** Sends [envelop] to every socket subscribed to its topic. */
fun Backend.publiceer(envelop: WsEnvelopeDto) {
    val frame = BackendJson.encodeToString(WsEnvelopeDto.serializer(), envelop)
    ws.verbindingen.filter { envelop.topic in it.topics }.forEach { it.socket.send(frame) }
}

fun Backend.websocket() {
    route("GET", "api/ws") {
        val lid = lid!!
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            private var verbinding: WsVerbinding? = null

            override fun onOpen(webSocket: WebSocket, response: Response) {
                verbinding = WsVerbinding(lid, webSocket).also { ws.verbindingen += it }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val bericht = BackendJson.decodeFromString(WsSubscribeMessage.serializer(), text)
                val topics = verbinding?.topics ?: return
                when (bericht.action) {
                    WsAction.SUBSCRIBE -> topics += bericht.topic
                    WsAction.UNSUBSCRIBE -> topics -= bericht.topic
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                ws.verbindingen.remove(verbinding)
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                ws.verbindingen.remove(verbinding)
            }
        })
    }
}
