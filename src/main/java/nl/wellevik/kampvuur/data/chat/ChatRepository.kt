package nl.wellevik.kampvuur.data.chat

import android.content.ContentResolver
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.WsClient
import nl.wellevik.kampvuur.network.dto.AttachmentDto
import nl.wellevik.kampvuur.network.dto.ChatDeliveriesReportRequest
import nl.wellevik.kampvuur.network.dto.ChatEditRequest
import nl.wellevik.kampvuur.network.dto.ChatMessageDeliveriesDto
import nl.wellevik.kampvuur.network.dto.ChatMessageDto
import nl.wellevik.kampvuur.network.dto.ChatPollCreateRequest
import nl.wellevik.kampvuur.network.dto.ChatPollDto
import nl.wellevik.kampvuur.network.dto.ChatPollReopenRequest
import nl.wellevik.kampvuur.network.dto.ChatPollVoteRequest
import nl.wellevik.kampvuur.network.dto.ChatReactionDto
import nl.wellevik.kampvuur.network.dto.ChatReactionRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenRequest
import nl.wellevik.kampvuur.network.dto.ChatSeenResponse
import nl.wellevik.kampvuur.network.dto.ChatSendRequest
import nl.wellevik.kampvuur.network.dto.GiphyPickRequest
import nl.wellevik.kampvuur.network.dto.GiphySearchResultDto
import nl.wellevik.kampvuur.network.dto.MentionsUnreadDto
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.PollDto
import nl.wellevik.kampvuur.network.upload.trackedUriPart
import nl.wellevik.kampvuur.network.upload.uriDisplayName
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/** REST wrappers for the chat module + the WS subscription bridge. */
class ChatRepository(
    private val api: RetrofitApi,
    private val wsClient: WsClient,
    private val contentResolver: ContentResolver,
) {
    /**
     * A null before or limit is passed through as is, and the request carries whatever the API
     * treats as its default.
     */
    suspend fun getMessages(
        channelId: Int,
        before: String? = null,
        limit: Int? = null,
    ): ApiResult<List<ChatMessageDto>> = apiCall { api.getChatMessages(channelId, before, limit = limit) }

    /** Messages surrounding [messageId] in a channel. */
    suspend fun getMessagesAround(
        channelId: Int,
        messageId: Int,
        limit: Int = 50,
    ): ApiResult<List<ChatMessageDto>> =
        apiCall { api.getChatMessages(channelId, around = messageId, limit = limit) }

    /**
     * No debouncing here, so each call sends one frame.
     */
    fun sendTyping(channelId: Int) {
        // Typing goes over the socket on the same "chat:<id>" topic, not over REST, so nothing is
        // returned and no failure is reported.
        wsClient.sendTyping("chat:$channelId")
    }

    /**
     * Reports the given message ids as delivered to this device.
     * Returns the server's recorded count.
     */
    suspend fun reportDeliveries(messageIds: List<Int>): ApiResult<Int> =
        apiCall { api.reportChatDeliveries(ChatDeliveriesReportRequest(messageIds)).recorded }

    /** Per-recipient delivery info for a message. */
    suspend fun getMessageDeliveries(messageId: Int): ApiResult<ChatMessageDeliveriesDto> =
        apiCall { api.getChatMessageDeliveries(messageId) }

    /** Bulk seen watermark for the given message ids. */
    suspend fun markSeen(messageIds: List<Int>): ApiResult<ChatSeenResponse> =
        apiCall { api.markChatSeen(ChatSeenRequest(messageIds)) }

    /**
     * linkPreview defaults to true, so callers must pass false explicitly to suppress a preview.
     * The optional ids are sent as null when absent.
     */
    suspend fun send(
        channelId: Int,
        body: String,
        attachmentId: Int? = null,
        replyToMessageId: Int? = null,
        sharedTrackId: Int? = null,
        linkPreview: Boolean = true,
    ): ApiResult<ChatMessageDto> = apiCall {
        api.sendChatMessage(
            channelId,
            ChatSendRequest(
                body = body,
                attachmentId = attachmentId,
                replyToMessageId = replyToMessageId,
                sharedTrackId = sharedTrackId,
                linkPreview = linkPreview,
            ),
        )
    }

    /**
     * Returns only an acknowledgement, so the caller must remove the message locally.
     */
    suspend fun delete(id: Int): ApiResult<OkResponse> = apiCall { api.deleteChatMessage(id) }

    /** Edits a message body. */
    suspend fun edit(id: Int, body: String): ApiResult<ChatMessageDto> =
        apiCall { api.editChatMessage(id, ChatEditRequest(body)) }

    /** Mark a channel as read for the signed-in user. */
    suspend fun markChannelRead(channelId: Int): ApiResult<OkResponse> =
        apiCall { api.markChannelRead(channelId) }

    /** Add or remove an emoji reaction. Returns the message's reactions. */
    suspend fun toggleReaction(messageId: Int, emoji: String): ApiResult<List<ChatReactionDto>> =
        apiCall { api.toggleChatReaction(messageId, ChatReactionRequest(emoji)) }

    /** Pin a message to the channel. */
    suspend fun pinMessage(messageId: Int): ApiResult<ChatMessageDto> =
        apiCall { api.pinChatMessage(messageId) }

    /** Remove a pin. */
    suspend fun unpinMessage(messageId: Int): ApiResult<OkResponse> =
        apiCall { api.unpinChatMessage(messageId) }

    /** List pinned messages for a channel. */
    suspend fun getPinnedMessages(channelId: Int): ApiResult<List<ChatMessageDto>> =
        apiCall { api.getPinnedChatMessages(channelId) }

    /**
     * Create an inline poll on a chat channel. Returns the message
     * carrying the poll.
     */
    suspend fun createPoll(
        channelId: Int,
        question: String,
        options: List<String>,
        multiple: Boolean,
        anonymous: Boolean,
        closesAt: String?,
    ): ApiResult<ChatMessageDto> = apiCall {
        // Arguments are passed to ChatPollCreateRequest by position. Reordering that class's
        // constructor parameters would silently swap values of the same type, such as multiple and
        // anonymous.
        api.createChatPoll(
            channelId,
            ChatPollCreateRequest(
                question,
                options,
                multiple,
                anonymous,
                closesAt,
            ),
        )
    }

    /** Open polls for a channel. */
    suspend fun getOpenChannelPolls(channelId: Int): ApiResult<List<PollDto>> =
        apiCall { api.getOpenChannelPolls(channelId) }

    /** Cast the caller's vote. Returns the updated poll. */
    suspend fun votePoll(pollId: Int, optionIds: List<Int>): ApiResult<ChatPollDto> =
        apiCall { api.voteChatPoll(pollId, ChatPollVoteRequest(optionIds)) }

    /** Force-close an open poll. */
    suspend fun closePoll(pollId: Int): ApiResult<ChatPollDto> =
        apiCall { api.closeChatPoll(pollId) }

    /** Re-open a closed poll, optionally with a new `closesAt`. */
    suspend fun reopenPoll(pollId: Int, closesAt: String? = null): ApiResult<ChatPollDto> =
        apiCall { api.reopenChatPoll(pollId, ChatPollReopenRequest(closesAt = closesAt)) }

    /**
     * Upload a picked file to the chat uploads endpoint. Returns the
     * created `AttachmentDto`; pass its `id` into `send(attachmentId = …)`.
     */
    suspend fun uploadAttachment(
        uri: Uri,
        onProgress: ((Float) -> Unit)? = null,
    ): ApiResult<AttachmentDto> = apiCall {
        // Cached in a local so the same resolver is used for type lookup, naming and streaming.
        val resolver = contentResolver
        // An unknown type falls back to a generic binary type. The same value is passed on for
        // naming and for the part's media type. If the string does not parse as a media type, the
        // part is sent without one.
        val mime = resolver.getType(uri) ?: "application/octet-stream"
        val filename = uriDisplayName(resolver, uri, mime)
        val body = trackedUriPart(
            "file",
            filename,
            resolver,
            uri,
            mime.toMediaTypeOrNull(),
            onProgress,
        )
        // The upload runs inside apiCall, so resolver and network exceptions here should surface
        // as an ApiResult rather than being thrown to the caller.
        api.uploadChatAttachment(body)
    }

    /** Fetch the shared GIF/sticker library. */
    suspend fun getGifLibrary(kind: String = "gif"): ApiResult<List<AttachmentDto>> =
        apiCall { api.getChatGifs(kind) }

    /** Search GIPHY. */
    suspend fun searchGiphy(query: String, kind: String = "gif"): ApiResult<List<GiphySearchResultDto>> =
        apiCall { api.searchGiphy(query, kind) }

    /** Pick a GIPHY result; returns an AttachmentDto to send. */
    suspend fun pickGiphy(giphyId: String, kind: String = "gif"): ApiResult<AttachmentDto> =
        apiCall { api.pickGiphy(GiphyPickRequest(giphyId, kind)) }

    // ---------- WebSocket subscriptions ----------

    /** Subscribe and return a live flow filtered down to this channel. */
    fun subscribeChannelEvents(channelId: Int): Flow<ChatWsEvent> {
        // The topic format "chat:<id>" must match the one the server sends back. The filter below
        // compares topics exactly, so events for other channels are discarded.
        val topic = "chat:$channelId"
        // Subscription is tied to collection: each collector subscribes when it starts and
        // unsubscribes when it ends or is cancelled. Two collectors on the same channel each send
        // their own subscribe and unsubscribe, so the first to finish unsubscribes the topic while
        // the other may still be collecting.
        return SubscribeChannelEventsMapFlow(
            SubscribeChannelEventsFilterFlow(
                wsClient.events
                    .onStart { wsClient.subscribe(topic) }
                    .onCompletion { wsClient.unsubscribe(topic) },
                topic,
            ),
        )
    }

    /**
     * Manual subscribe with no paired unsubscribe. The caller must call unsubscribeFromChannel
     * with the same id, since the topic string is built the same way in both.
     */
    fun subscribeToChannel(channelId: Int) {
        wsClient.subscribe("chat:$channelId")
    }

    /**
     * Pairs with subscribeToChannel. It does not affect collectors of subscribeChannelEvents,
     * which unsubscribe on their own completion.
     */
    fun unsubscribeFromChannel(channelId: Int) {
        wsClient.unsubscribe("chat:$channelId")
    }

    // ---------- @-mentions ----------

    /** Unread @-mentions for the caller. */
    suspend fun getMentionsUnread(): ApiResult<MentionsUnreadDto> =
        apiCall { api.getMentionsUnread() }

    /** Mark all (or one channel's) @-mentions for the caller as read. */
    suspend fun markMentionsRead(channelId: Int? = null): ApiResult<OkResponse> =
        apiCall { api.markMentionsRead(channelId) }

    /** Any new message on any chat channel. */
    fun observeAnyMessage(): Flow<ChatMessageDto> {
        // This never subscribes. It only sees events for chat topics some other caller has already
        // subscribed to.
        return ObserveAnyMessageMapFlow(ObserveAnyMessageFilterFlow(wsClient.events))
    }
}
