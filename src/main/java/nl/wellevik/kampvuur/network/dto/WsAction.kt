package nl.wellevik.kampvuur.network.dto

/**
 * Action names used on the WebSocket connection.
 */
object WsAction {
    /**
     * Sent as the action field of WsSubscribeMessage, so values must match the server's names
     * exactly.
     */
    const val SUBSCRIBE = "subscribe"
    const val UNSUBSCRIBE = "unsubscribe"
    const val TYPING = "typing"
}
