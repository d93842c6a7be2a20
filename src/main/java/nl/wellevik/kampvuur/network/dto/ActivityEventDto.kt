/*
 * Describes one activity event as a flat, serializable record decoded from or encoded to JSON with
 * kotlinx.serialization. JSON keys are snake_case and mapped to camelCase properties through
 * SerialName; the optional fields are nullable and default to null, so any key absent from the
 * payload decodes as null.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The five fields without defaults must appear in the JSON, or decoding fails with a
 * MissingFieldException. The timestamp stays an unparsed String. For example, an object with only
 * those five keys plus "track_id": 5 yields trackId = 5 and every other optional field null.
 */
@Serializable
data class ActivityEventDto(
    val id: String,
    val type: String,
    @SerialName("occurred_at") val occurredAt: String,
    @SerialName("actor_member_id") val actorMemberId: Int,
    @SerialName("actor_name") val actorName: String,
    @SerialName("track_id") val trackId: Int? = null,
    @SerialName("track_title") val trackTitle: String? = null,
    val emoji: String? = null,
    @SerialName("badge_key") val badgeKey: String? = null,
    @SerialName("badge_label") val badgeLabel: String? = null,
    @SerialName("badge_emoji") val badgeEmoji: String? = null,
    @SerialName("date_poll_id") val datePollId: Int? = null,
    @SerialName("date_poll_question") val datePollQuestion: String? = null,
    @SerialName("event_id") val eventId: Int? = null,
    @SerialName("event_title") val eventTitle: String? = null,
    @SerialName("old_name") val oldName: String? = null,
    @SerialName("new_name") val newName: String? = null,
    @SerialName("quote_id") val quoteId: Int? = null,
    @SerialName("quote_text") val quoteText: String? = null,
    @SerialName("quote_said_by") val quoteSaidBy: String? = null,
    @SerialName("quote_field") val quoteField: String? = null,
    @SerialName("old_value") val oldValue: String? = null,
    @SerialName("new_value") val newValue: String? = null,
)
