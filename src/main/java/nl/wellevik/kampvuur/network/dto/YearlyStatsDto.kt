/*
 * Holds one year's statistics as decoded by kotlinx.serialization, mapping snake_case keys onto
 * properties through SerialName.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only year and prev must be present in the input, or decoding fails; absent lists decode as
 * empty, absent totals as zero and absent person, track or next fields as null.
 */
@Serializable
data class YearlyStatsDto(
    val year: Int,
    @SerialName("by_month") val byMonth: List<ByMonthEntryDto> = emptyList(),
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
