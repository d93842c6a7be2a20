/*
 * Lets one message list hold both server-confirmed messages and locally pending ones by exposing a
 * shared key, sender, timestamp and reply flag.
 */
package nl.wellevik.kampvuur.ui.channels

import java.time.Instant
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

sealed interface RowItem {
    val key: Any?
    val senderKey: String
    val createdAtIso: String
    val isReply: Boolean

    data class Confirmed(
        val message: ChatMessageDto,
    ) : RowItem {
        override val key: Int? get() = message.id
        /**
         * A bot id wins over the member id; the prefix keeps equal numbers apart, so botId 3 gives
         * "bot:3" and memberId 3 gives "member:3".
         */
        override val senderKey: String
            get() =
                if (message.botId != null) "bot:${message.botId}" else "member:${message.memberId}"
        override val createdAtIso: String get() = message.createdAt
        override val isReply: Boolean get() = message.replyTo != null
    }

    data class Pending(
        val pending: PendingMessage,
        val memberId: Int,
    ) : RowItem {
        override val key: Any get() = pendingKey(pending.localId)
        override val senderKey: String get() = "member:$memberId"
        /**
         * Epoch millis become an ISO-8601 UTC string via Instant.toString.
         */
        override val createdAtIso: String
            get() = Instant
                .ofEpochMilli(pending.createdAtMillis)
                .toString()

        override val isReply: Boolean get() = pending.replyTo != null
    }
}
