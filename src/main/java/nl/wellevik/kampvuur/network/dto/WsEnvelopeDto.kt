/*
 * Models one JSON envelope as a single flat kotlinx.serialization class: a `topic` and `type`
 * string plus every payload field that any kind of envelope may carry, such as room, chat message,
 * game session, track, LAN party, typing, DM reaction and revoked-ID data. Nested objects are held
 * in their own DTO types, and `question` is left as a raw `JsonElement`, so its shape is not fixed
 * here.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WsEnvelopeDto(
    val topic: String? = null,
    val type: String? = null,
    val room: RoomDto? = null,
    val message: ChatMessageDto? = null,
    val session: GameSessionDto? = null,
    val question: JsonElement? = null,
    @SerialName("correct_option_index") val correctOptionIndex: Int? = null,
    @SerialName("answered_count") val answeredCount: Int? = null,
    @SerialName("member_count") val memberCount: Int? = null,
    @SerialName("question_index") val questionIndex: Int? = null,
    @SerialName("ready_count") val readyCount: Int? = null,
    @SerialName("message_id") val messageId: Int? = null,
    @SerialName("channel_id") val channelId: Int? = null,
    val reactions: List<ChatReactionDto>? = null,
    val pinned: Boolean? = null,
    val messages: List<ChatDeliveryUpdateDto>? = null,
    val poll: ChatPollDto? = null,
    @SerialName("track_id") val trackId: Int? = null,
    @SerialName("title") val trackTitle: String? = null,
    @SerialName("added_by_name") val addedByName: String? = null,
    @SerialName("reason") val removeReason: String? = null,
    @SerialName("party_id") val partyId: Int? = null,
    val party: LanPartyDto? = null,
    val practical: LanPracticalDto? = null,
    @SerialName("now_playing") val nowPlaying: LanNowPlayingDto? = null,
    @SerialName("status") val attendanceStatus: String? = null,
    @SerialName("link_preview") val linkPreview: ChatLinkPreviewDto? = null,
    @SerialName("member_id") val memberId: Int? = null,
    @SerialName("member_name") val memberName: String? = null,
    @SerialName("ttl_seconds") val typingTtlSeconds: Int? = null,
    val soort: String? = null,
    val titel: String? = null,
    val tekst: String? = null,
    @SerialName("channel_name") val channelName: String? = null,
    @SerialName("channel_naam") val channelNaam: String? = null,
    @SerialName("afzender_id") val afzenderId: Int? = null,
    @SerialName("afzender_naam") val afzenderNaam: String? = null,
    @SerialName("wens_id") val wensId: Int? = null,
    val dm: Boolean? = null,
    @SerialName("van_member_id") val vanMemberId: Int? = null,
    @SerialName("bericht_id") val berichtId: Int? = null,
    @SerialName("client_bericht_id") val clientBerichtId: String? = null,
    val actie: String? = null,
    val reactie: DmReactieOut? = null,
    @SerialName("client_reactie_id") val reactieClientId: String? = null,
    @SerialName("message_ids") val revokedMessageIds: List<Int>? = null,
    @SerialName("channel_ids") val revokedChannelIds: List<Int>? = null,
    @SerialName("dm_van_member_ids") val revokedDmVanMemberIds: List<Int>? = null,
    val badge: Int? = null,
)
