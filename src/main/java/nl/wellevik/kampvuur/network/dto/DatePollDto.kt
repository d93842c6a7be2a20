/*
 * Represents one date poll decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * to properties and nesting its options.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be missing from the input, but the five without defaults are required, so
 * decoding fails if any of them is absent.
 */
@Serializable
data class DatePollDto(
    val id: Int,
    val question: String,
    @SerialName("created_by_member_id") val createdByMemberId: Int,
    @SerialName("created_by_name") val createdByName: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("closes_at") val closesAt: String? = null,
    @SerialName("is_lan") val isLan: Boolean = false,
    @SerialName("closed_at") val closedAt: String? = null,
    @SerialName("default_start_time") val defaultStartTime: String? = null,
    @SerialName("default_end_time") val defaultEndTime: String? = null,
    val location: String? = null,
    val options: List<DatePollOptionDto> = emptyList(),
)
