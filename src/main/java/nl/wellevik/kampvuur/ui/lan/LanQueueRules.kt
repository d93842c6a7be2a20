package nl.wellevik.kampvuur.ui.lan

import java.time.Duration
import java.time.OffsetDateTime
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.TrackDto

fun visibleLanQueue(
    queue: List<TrackDto>,
    filter: LanQueueFilter,
    sortByAddedAt: Boolean,
    currentMemberId: Int,
): List<TrackDto> {
    val filtered = when (filter) {
        LanQueueFilter.ALLES -> queue
        LanQueueFilter.VAN_MIJ -> queue.filter { it.addedByMemberId == currentMemberId }
    }
    // sortedBy is stable, so tracks with equal addedAt keep their queue order.
    return if (sortByAddedAt) filtered.sortedBy { it.addedAt } else filtered
}

// positionSeconds geldt op het moment van de snapshot (updatedAt); de sindsdien
// verstreken tijd wordt erbij opgeteld om de resttijd van het nummer te schatten.
fun lanNowPlayingRemainingSeconds(
    nowPlaying: LanNowPlayingDto?,
): Int? {
    val track = nowPlaying?.track ?: return null
    val durationSeconds = track.durationSeconds ?: return null
    val updatedAt = nowPlaying.updatedAt ?: return null
    // An unparseable updatedAt gives null (unknown) rather than a wrong estimate.
    val updatedAtUtc = runCatching { OffsetDateTime.parse(updatedAt) }.getOrNull() ?: return null
    // Bij voorkeur de servertijd (serverNow); ontbreekt die of is hij onleesbaar,
    // dan de toestelklok.
    val nowUtc = nowPlaying.serverNow?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
        ?: OffsetDateTime.now()
    // Clamped so a clock behind updatedAt cannot add negative time.
    val elapsed = Duration.between(updatedAtUtc, nowUtc).seconds.coerceAtLeast(0)
    val position = (nowPlaying.positionSeconds ?: 0) + elapsed
    // Example: duration 240, position 60, elapsed 30 gives 150. An overrun gives 0.
    return (durationSeconds - position).coerceAtLeast(0).toInt()
}
