package nl.wellevik.kampvuur.ui.profile

import nl.wellevik.kampvuur.network.dto.BadgeCatalogResponseDto
import nl.wellevik.kampvuur.network.dto.EarnedBadgeDto
import nl.wellevik.kampvuur.network.dto.MemberBadgesDto

/**
 * Pure merge of the earned payload plus the static catalogue into the profile view-model.
 *
 * - "Behaald": every earned badge, newest first.
 * - "Nog te halen": the next tier for each progress row that has one, AND every catalogue badge the
 *   member does not yet hold, each showing its criterion. Closest-to-complete first.
 */
fun mergeBadgeCatalog(
    data: MemberBadgesDto,
    catalog: BadgeCatalogResponseDto?,
): ProfileBadgeSections {
    // Badges without earnedAt sort as the empty string, which places them last. The descending
    // order assumes earnedAt strings compare chronologically as text.
    val behaald = data.earned
        .sortedByDescending { it.earnedAt ?: "" }
        .map { it.toProfileBadge() }

    // Per-type ladders: one entry per progress row that has a next tier to climb to.
    val progress = data.progress
        .filter { it.nextTier != null }
        .map { row ->
            ProfileBadge(
                key = "progress:${row.category}",
                name = row.nextTierLabel ?: row.noun,
                glyph = row.emoji,
                imageUrl = row.nextTierImageUrl,
                criterion = row.description,
                earnedAt = null,
                progressCurrent = row.count,
                progressTarget = row.nextTier,
            )
        }

    // Static catalogue badges and LAN events the member has not earned.
    val earnedKeys = data.earned.map { it.key }.toSet()
    // A null catalogue contributes nothing, so "Nog te halen" then holds only the progress
    // ladders.
    val catalogBadges = catalog?.let { it.staticBadges + it.lanEvents }.orEmpty()
    // Only earned keys are excluded. A catalogue key that also appears as a progress row is kept,
    // but progress keys carry a "progress:" prefix and never match it.
    val nietBehaald = catalogBadges
        .filter { it.key !in earnedKeys }
        .map { item ->
            ProfileBadge(
                key = item.key,
                name = item.label,
                glyph = item.emoji,
                imageUrl = item.imageUrl,
                criterion = item.description,
                earnedAt = null,
                progressTarget = 0,
            )
        }

    // Catalogue badges carry target 0 and so get fraction -1, which puts them after every ladder.
    // For example, a ladder at 3 of 4 gives 0.75 and sorts before one at 1 of 10, which gives 0.1.
    val vordering = (progress + nietBehaald).sortedByDescending { it.progressFraction }

    return ProfileBadgeSections(behaald = behaald, nogTeHalen = vordering)
}

/** Completed share of the target, or -1 when there is no positive target. */
private val ProfileBadge.progressFraction: Float
    get() {
        // A missing target counts as zero, and a missing current value counts as zero progress.
        val target = progressTarget ?: 0
        if (target <= 0) return -1f
        return (progressCurrent ?: 0).toFloat() / target
    }

/** Rich badge -> profile badge, including the occurrence payload. */
fun EarnedBadgeDto.toProfileBadge(): ProfileBadge =
    ProfileBadge(
        key = key,
        name = label,
        glyph = emoji,
        imageUrl = imageUrl,
        criterion = description,
        earnedAt = earnedAt,
        count = count,
        countUnit = unit,
        occurrences = occurrences.orEmpty(),
    )
