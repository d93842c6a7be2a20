/*
 * Holds a statistics payload decoded from JSON with kotlinx.serialization, mapping each snake_case
 * key through @SerialName onto a camelCase property. Only the first three counts are required.
 * Every other field has a default, so an older or smaller payload still decodes, with its missing
 * values read as zero, an empty list or null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key for trackCount, totalDownvotes or totalDurationSeconds fails decoding, since they
 * have no default. Timestamps stay raw strings and are not parsed here. impersonationAttempts
 * defaults to null rather than 0, so "absent" stays distinct from "none".
 */
@Serializable
data class StatsDto(
    @SerialName("track_count") val trackCount: Int,
    @SerialName("total_downvotes") val totalDownvotes: Int,
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int,
    @SerialName("per_member") val perMember: List<MemberCountDto> = emptyList(),
    @SerialName("tracks_with_downvotes") val tracksWithDownvotes: Int = 0,
    @SerialName("tracks_removed_by_vote") val tracksRemovedByVote: Int = 0,
    @SerialName("longest_track") val longestTrack: TrackSummaryDto? = null,
    @SerialName("shortest_track") val shortestTrack: TrackSummaryDto? = null,
    @SerialName("most_total_duration_person") val mostTotalDurationPerson: PersonDurationDto? = null,
    @SerialName("most_listened_person") val mostListenedPerson: PersonListenedDto? = null,
    @SerialName("total_seconds_listened") val totalSecondsListened: Int = 0,
    @SerialName("longest_streak_person") val longestStreakPerson: PersonCountDto? = null,
    @SerialName("most_played_track") val mostPlayedTrack: PlayedTrackDto? = null,
    @SerialName("archive_downloads_pending") val archiveDownloadsPending: Int = 0,
    @SerialName("pending_count") val pendingCount: Int = 0,
    @SerialName("pending_eta_days") val pendingEtaDays: Int = 0,
    @SerialName("pending_ready_at") val pendingReadyAt: String? = null,
    @SerialName("pending_oldest_requested_at") val pendingOldestRequestedAt: String? = null,
    @SerialName("pending_next_attempt_at") val pendingNextAttemptAt: String? = null,
    @SerialName("quota_reset_at") val quotaResetAt: String? = null,
    @SerialName("impersonation_attempts") val impersonationAttempts: Int? = null,
)
