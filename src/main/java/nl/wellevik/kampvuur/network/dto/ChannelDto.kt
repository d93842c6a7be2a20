/*
 * Holds one channel as decoded from JSON by kotlinx.serialization, with snake_case keys mapped
 * onto the Kotlin property names.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the payload: a channel without unread_count decodes
 * with 0, and one without lid decodes as true. Missing required keys such as id make decoding
 * throw.
 */
@Serializable
data class ChannelDto(
    val id: Int,
    val name: String,
    @SerialName("has_voice") val hasVoice: Boolean,
    val position: Int,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("unread_count") val unreadCount: Int = 0,
    @SerialName("last_read_at") val lastReadAt: String? = null,
    val description: String? = null,
    val icon: String? = null,
    val spoilerwacht: SpoilerwachtStandDto? = null,
    val lid: Boolean = true,
    val besloten: Boolean = false,
    @SerialName("aantal_leden") val aantalLeden: Int? = null,
    @SerialName("laatste_bericht_op") val laatsteBerichtOp: String? = null,
    val voorproefje: VoorproefjeDto? = null,
)
