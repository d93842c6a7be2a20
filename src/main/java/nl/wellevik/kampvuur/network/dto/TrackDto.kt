/*
 * Holds one track as exchanged in JSON through kotlinx.serialization, with @SerialName mapping
 * snake_case keys onto Kotlin properties. Properties given defaults may be absent from the payload
 * and take those defaults, while the rest must be present.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, source, title, added_by_member_id, added_by_name, added_at or vote_count
 * is missing. When listened_by_me is omitted, listenedByMe becomes true, whereas an omitted
 * my_vote, can_delete or pending_removal gives false.
 */
@Serializable
data class TrackDto(
    val id: Int,
    val source: String,
    @SerialName("youtube_video_id") val youtubeVideoId: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    val title: String,
    @SerialName("raw_title") val rawTitle: String? = null,
    @SerialName("title_fixed_by_name") val titleFixedByName: String? = null,
    @SerialName("channel_title") val channelTitle: String? = null,
    val artist: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_member_id") val addedByMemberId: Int,
    @SerialName("added_by_name") val addedByName: String,
    @SerialName("added_by_badge") val addedByBadge: BadgeDto? = null,
    @SerialName("added_at") val addedAt: String,
    @SerialName("vote_count") val voteCount: Int,
    @SerialName("voter_names") val voterNames: List<String> = emptyList(),
    @SerialName("my_vote") val myVote: Boolean = false,
    @SerialName("can_delete") val canDelete: Boolean = false,
    @SerialName("pending_removal") val pendingRemoval: Boolean = false,
    val reactions: Map<String, ReactionInfoDto> = emptyMap(),
    val tags: List<String> = emptyList(),
    @SerialName("play_count") val playCount: Int = 0,
    @SerialName("total_seconds_listened") val totalSecondsListened: Int = 0,
    @SerialName("listener_count") val listenerCount: Int = 0,
    @SerialName("listened_by_me") val listenedByMe: Boolean = true,
    @SerialName("duration_seconds") val durationSeconds: Int? = null
)
