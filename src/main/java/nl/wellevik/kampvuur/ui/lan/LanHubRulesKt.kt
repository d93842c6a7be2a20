/*
 * Pure helpers for the LAN hub that estimate playback progress, count queue growth and decide who
 * may manage a party.
 */
package nl.wellevik.kampvuur.ui.lan

import java.time.Duration
import java.time.OffsetDateTime
import nl.wellevik.kampvuur.network.dto.LanNowPlayingDto
import nl.wellevik.kampvuur.network.dto.LanPartyDto

/**
 * Adds the time since updatedAt, taken from serverNow if it parses or else the device clock. For
 * example, position 30 plus 15 elapsed over 180 seconds gives 0.25.
 */
fun lanNowPlayingProgress(nowPlaying: LanNowPlayingDto?): Float {
    nowPlaying ?: return 0f
    val duration = nowPlaying.track?.durationSeconds?.takeIf { it > 0 } ?: return 0f
    val updatedAt = nowPlaying.updatedAt ?: return 0f
    val updatedInstant = runCatching { OffsetDateTime.parse(updatedAt) }.getOrNull() ?: return 0f
    val serverNow = nowPlaying.serverNow?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() } ?: OffsetDateTime.now()
    val elapsed = Duration.between(updatedInstant, serverNow).seconds.coerceAtLeast(0)
    val position = (nowPlaying.positionSeconds ?: 0) + elapsed
    return (position.toFloat() / duration).coerceIn(0f, 1f)
}

/**
 * A null seenCount yields 0, and a queue that has shrunk also yields 0.
 */
fun lanQueueNewSinceLastVisit(currentQueueSize: Int, seenCount: Int?): Int =
    if (seenCount == null) 0 else (currentQueueSize - seenCount).coerceAtLeast(0)

/**
 * Access requires a non-null party and either the "admin" role or being its host.
 */
fun canManageLanParty(party: LanPartyDto?, currentMemberId: Int, currentMemberRole: String): Boolean =
    party != null && (currentMemberRole == "admin" || party.hostMemberId == currentMemberId)
