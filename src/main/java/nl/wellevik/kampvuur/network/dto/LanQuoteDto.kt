/*
 * Describes one quote record as kotlinx.serialization JSON, mapping snake_case keys to camelCase
 * properties and keeping timestamps as unparsed strings.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent and then decode as null, but decoding fails if id, text,
 * addedByMemberId, addedByName or createdAt is missing.
 */
@Serializable
data class LanQuoteDto(
    val id: Int,
    val text: String,
    @SerialName("said_at") val saidAt: String? = null,
    @SerialName("said_by_member_id") val saidByMemberId: Int? = null,
    @SerialName("said_by_name") val saidByName: String? = null,
    @SerialName("said_by_display") val saidByDisplay: String? = null,
    @SerialName("party_id") val partyId: Int? = null,
    @SerialName("party_label") val partyLabel: String? = null,
    @SerialName("added_by_member_id") val addedByMemberId: Int,
    @SerialName("added_by_name") val addedByName: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String? = null,
)
