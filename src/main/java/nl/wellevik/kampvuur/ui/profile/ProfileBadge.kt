package nl.wellevik.kampvuur.ui.profile

import nl.wellevik.kampvuur.network.dto.BadgeOccurrenceDto

/**
 * A badge as displayed on the profile screen. One model covers both an earned badge and a
 * not-yet-earned one.
 *
 * - Earned: [earnedAt] set.
 * - Not yet earned with visible criteria: [earnedAt] null, [criterion] set (the badge description),
 *   and possibly [progressTarget]/[progressCurrent] set.
 * - Not yet earned with hidden criteria: [earnedAt] null AND [criterion] null, see [isMystery].
 *
 * [count] is the counter that [countUnit] labels.
 */
data class ProfileBadge(
    val key: String,
    val name: String,
    val glyph: String,
    val imageUrl: String?,
    val criterion: String?,
    val earnedAt: String?,
    val count: Int? = null,
    val countUnit: String? = null,
    val progressCurrent: Int? = null,
    val progressTarget: Int? = null,
    val occurrences: List<BadgeOccurrenceDto> = emptyList(),
) {
    /**
     * Any non-null earnedAt counts as earned, even an empty string; the value is not parsed here.
     */
    val isEarned: Boolean get() = earnedAt != null

    /** A not-yet-earned badge without a known criterion. */
    val isMystery: Boolean get() = !isEarned && criterion == null
}
