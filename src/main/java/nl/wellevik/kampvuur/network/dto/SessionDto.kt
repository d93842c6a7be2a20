package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Of [actorRole] een gebruiker met [targetRole] mag modereren:
 * `admin → alles`, `lid → alleen gasten`, overige rollen → nooit.
 */
fun canModerate(actorRole: String, targetRole: String): Boolean = when (actorRole) {
    "admin" -> true
    "lid" -> targetRole == "gast"
    else -> false
}

/**
 * Properties with defaults may be absent from the JSON and fall back to those defaults; id, name
 * and is_lan_account have none, so decoding fails without them. shareReadReceipts stays null when
 * absent, unlike the other flags.
 */
@Serializable
data class SessionDto(
    val id: Int,
    val name: String,
    val username: String? = null,
    val badge: BadgeDto? = null,
    @SerialName("is_lan_account") val isLanAccount: Boolean,
    val role: String = "lid",
    @SerialName("must_change_password") val mustChangePassword: Boolean = false,
    @SerialName("broken_streak") val brokenStreak: BrokenStreakDto? = null,
    @SerialName("streak_extended") val streakExtended: StreakExtendedDto? = null,
    @SerialName("name_color") val nameColor: Int? = null,
    @SerialName("share_photo_location") val sharePhotoLocation: Boolean = false,
    @SerialName("f1_in_agenda") val f1InAgenda: Boolean = true,
    @SerialName("gesprekken_sortering") val gesprekkenSortering: String = "recent",
    @SerialName("share_read_receipts") val shareReadReceipts: Boolean? = null,
    // Kept as a raw JSON element; its shape is interpreted elsewhere.
    @SerialName("open_keuzes") val openKeuzes: JsonElement? = null,
)
