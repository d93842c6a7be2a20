/*
 * Decodes the server's reply to adding a track, where every field is nullable and defaulted, so a
 * reply that carries only a queued flag and a message still deserializes. The conversion method
 * then turns a complete reply into a TrackDto by checking the required fields and filling defaults
 * for the rest, so callers get either a full track or null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName annotations map the snake_case JSON keys onto the camelCase properties, and
 * fields without one use their own name as the key.
 */
@Serializable
data class AddTrackResponseDto(
    val id: Int? = null,
    val source: String? = null,
    @SerialName("youtube_video_id") val youtubeVideoId: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    val title: String? = null,
    @SerialName("raw_title") val rawTitle: String? = null,
    @SerialName("title_fixed_by_name") val titleFixedByName: String? = null,
    @SerialName("channel_title") val channelTitle: String? = null,
    val artist: String? = null,
    @SerialName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerialName("added_by_member_id") val addedByMemberId: Int? = null,
    @SerialName("added_by_name") val addedByName: String? = null,
    @SerialName("added_by_badge") val addedByBadge: BadgeDto? = null,
    @SerialName("added_at") val addedAt: String? = null,
    @SerialName("vote_count") val voteCount: Int? = null,
    @SerialName("voter_names") val voterNames: List<String>? = null,
    @SerialName("my_vote") val myVote: Boolean? = null,
    @SerialName("can_delete") val canDelete: Boolean? = null,
    @SerialName("pending_removal") val pendingRemoval: Boolean? = null,
    val reactions: Map<String, ReactionInfoDto>? = null,
    val tags: List<String>? = null,
    @SerialName("play_count") val playCount: Int? = null,
    @SerialName("total_seconds_listened") val totalSecondsListened: Int? = null,
    @SerialName("listener_count") val listenerCount: Int? = null,
    @SerialName("listened_by_me") val listenedByMe: Boolean? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val queued: Boolean? = null,
    val message: String? = null,
) {
    /** Null when the response is queued or lacks a required track field. */
    fun toTrackDtoOrNull(): TrackDto? {
        // This check runs first, so a queued reply gives null even if it also carries every track
        // field. A queued value of null or false moves on to the field checks.
        if (queued == true) return null
        // Only these six fields are required. For example, a reply with an id, source and title
        // but no addedAt still returns null.
        if (id == null || source == null || title == null || addedByMemberId == null || addedByName == null || addedAt == null) return null
        // The smart casts from the check above let the required fields pass as non-null. Missing
        // counts become 0, most missing flags become false and missing lists or maps become empty.
        return TrackDto(
            id = id,
            source = source,
            youtubeVideoId = youtubeVideoId,
            audioUrl = audioUrl,
            title = title,
            rawTitle = rawTitle,
            titleFixedByName = titleFixedByName,
            channelTitle = channelTitle,
            artist = artist,
            thumbnailUrl = thumbnailUrl,
            addedByMemberId = addedByMemberId,
            addedByName = addedByName,
            addedByBadge = addedByBadge,
            addedAt = addedAt,
            voteCount = voteCount ?: 0,
            voterNames = voterNames ?: emptyList(),
            myVote = myVote ?: false,
            canDelete = canDelete ?: false,
            pendingRemoval = pendingRemoval ?: false,
            reactions = reactions ?: emptyMap(),
            tags = tags ?: emptyList(),
            playCount = playCount ?: 0,
            totalSecondsListened = totalSecondsListened ?: 0,
            listenerCount = listenerCount ?: 0,
            listenedByMe = listenedByMe ?: true,
            durationSeconds = durationSeconds ?: 0,
        )
    }
}
