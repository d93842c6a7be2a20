/*
 * Works out for each chat row whether it starts or ends a visual group of messages. Rows are
 * newest first: the pending messages come first in reverse order, then the confirmed ones. Each
 * row is compared with its older neighbour at the next index and its newer neighbour at the
 * previous index.
 */
package nl.wellevik.kampvuur.ui.channels

import java.time.Duration
import java.time.OffsetDateTime

import nl.wellevik.kampvuur.data.util.localDateInDeviceZone
import nl.wellevik.kampvuur.network.dto.ChatMessageDto

fun buildGroupFlags(
    messages: List<ChatMessageDto>,
    pendingMessages: List<PendingMessage>,
    currentMemberId: Int,
): Map<Any?, GroupFlags> {
    val rows =
        pendingMessages.reversed().map { RowItem.Pending(it, currentMemberId) } +
            messages.map { RowItem.Confirmed(it) }
    return rows.mapIndexed { index, row ->
        val older = rows.getOrNull(index + 1)
        val newer = rows.getOrNull(index - 1)
        // If two rows share a key, toMap keeps the flags of the later row.
        row.key to
            GroupFlags(
                startsGroup = isGroupBreak(older, row),
                endsGroup = newer == null || isGroupBreak(row, newer),
            )
    }.toMap()
}

fun isGroupBreak(
    older: RowItem?,
    newer: RowItem,
): Boolean {
    if (older == null) return true
    if (older.senderKey != newer.senderKey) return true
    // Antwoorden breken altijd een groep af.
    if (older.isReply || newer.isReply) return true
    // Een nieuwe lokale dag start ook een nieuwe groep.
    if (localDateInDeviceZone(older.createdAtIso) != localDateInDeviceZone(newer.createdAtIso)) {
        return true
    }
    val olderTime = runCatching { OffsetDateTime.parse(older.createdAtIso) }.getOrNull()
    val newerTime = runCatching { OffsetDateTime.parse(newer.createdAtIso) }.getOrNull()
    // A timestamp that does not parse counts as a break. Otherwise only a gap of more than five
    // whole minutes breaks the group: 5m59s truncates to 5 and stays grouped.
    return olderTime == null ||
        newerTime == null ||
        kotlin.math.abs(Duration.between(olderTime, newerTime).toMinutes()) > 5L
}

fun pendingKey(localId: Long): Any = "pending-$localId"
