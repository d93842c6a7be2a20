/*
 * Holds one month's statistics decoded from JSON with kotlinx.serialization; each SerialName maps
 * a snake_case key onto its camelCase property.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys year through prev must be present in the input. When their keys are missing, next and the
 * person and track fields default to null, topAdders defaults to an empty list, and the like and
 * dislike totals default to zero.
 */
@Serializable
data class MonthlyStatsDto(
    val year: Int,
    val month: Int,
    @SerialName("month_label") val monthLabel: String,
    @SerialName("tracks_added") val tracksAdded: Int,
    @SerialName("tracks_removed") val tracksRemoved: Int,
    @SerialName("total_duration_seconds") val totalDurationSeconds: Int,
    val prev: PeriodRefDto,
    val next: PeriodRefDto? = null,

    @SerialName("top_adders") val topAdders: List<PersonCountDto> = emptyList(),

    @SerialName("most_reacted_track") val mostReactedTrack: MostReactedTrackDto? = null,
    @SerialName("total_likes") val totalLikes: Int = 0,
    @SerialName("total_dislikes") val totalDislikes: Int = 0,
    @SerialName("most_liked_person") val mostLikedPerson: PersonCountDto? = null,
    @SerialName("most_active_liker") val mostActiveLiker: PersonCountDto? = null,
    @SerialName("most_downvoted_person") val mostDownvotedPerson: PersonCountDto? = null,
    @SerialName("most_active_downvoter") val mostActiveDownvoter: PersonCountDto? = null,
)
