/*
 * Holds one chat message as a serializable shape that kotlinx.serialization maps to and from
 * snake_case JSON keys through the SerialName annotations.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, channel_id, body and created_at lack defaults, so decoding fails if any of them is
 * missing, while every other key may be absent and falls back to null, false or an empty list.
 * Sender fields exist for both a member and a bot, all nullable, so a message can carry either
 * set. Timestamps stay unparsed strings.
 */
@Serializable
data class ChatMessageDto(
    val id: Int,
    @SerialName("channel_id") val channelId: Int,
    @SerialName("member_id") val memberId: Int? = null,
    @SerialName("member_name") val memberName: String? = null,
    @SerialName("bot_id") val botId: Int? = null,
    @SerialName("bot_name") val botName: String? = null,
    @SerialName("member_badge") val memberBadge: ChatMemberBadgeDto? = null,
    @SerialName("member_avatar_url") val memberAvatarUrl: String? = null,
    @SerialName("member_name_color") val memberNameColor: Int? = null,
    @SerialName("bot_name_color") val botNameColor: Int? = null,
    @SerialName("bot_avatar_url") val botAvatarUrl: String? = null,
    val body: String,
    val attachment: AttachmentDto? = null,
    @SerialName("mentioned_member_ids") val mentionedMemberIds: List<Int> = emptyList(),
    @SerialName("mentions_everyone") val mentionsEveryone: Boolean = false,
    @SerialName("reply_to") val replyTo: ReplyToDto? = null,
    val reactions: List<ChatReactionDto> = emptyList(),
    val poll: ChatPollDto? = null,
    @SerialName("shared_track") val sharedTrack: ChatSharedTrackDto? = null,
    @SerialName("link_preview") val linkPreview: ChatLinkPreviewDto? = null,
    @SerialName("pinned_at") val pinnedAt: String? = null,
    @SerialName("pinned_by_member_id") val pinnedByMemberId: Int? = null,
    val deleted: Boolean = false,
    @SerialName("delivered_count") val deliveredCount: Int? = null,
    @SerialName("recipient_count") val recipientCount: Int? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("edited_at") val editedAt: String? = null,
)
