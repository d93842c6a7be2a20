package nl.wellevik.kampvuur.ui.rooms

import java.time.Duration
import java.time.OffsetDateTime
import kotlin.math.abs
import nl.wellevik.kampvuur.network.dto.RoomDto

/** Verwachte host-positie (ms) op dít device: server-positie + drift sinds `updatedAt`. */
fun expectedRoomPositionMs(room: RoomDto): Long {
    // An unparsable or missing timestamp becomes null, which turns off drift so the raw server
    // position is used.
    val updatedAt = room.updatedAt.runCatching { OffsetDateTime.parse(this) }.getOrNull()
    val serverNow = room.serverNow.runCatching { OffsetDateTime.parse(this) }.getOrNull()
    val driftSeconds = if (room.isPlaying && updatedAt != null && serverNow != null) {
        // Clamped at zero so a server clock behind updatedAt never moves the position backwards;
        // e.g. 40 s plus 5 s drift gives 45000 ms.
        Duration.between(updatedAt, serverNow).seconds.coerceAtLeast(0)
    } else {
        0L
    }
    return (room.positionSeconds + driftSeconds) * 1000
}

/**
 * Moet de "Synchroniseren"-pill zichtbaar zijn? Alleen voor niet-host leden, en alleen wanneer
 * hun lokale afspeelpositie > [driftThresholdMs] van de verwachte host-positie afwijkt.
 */
fun shouldShowSyncPill(
    actualPositionMs: Long,
    expectedPositionMs: Long,
    isHost: Boolean,
    driftThresholdMs: Long,
): Boolean =
    !isHost && abs(actualPositionMs - expectedPositionMs) > driftThresholdMs
