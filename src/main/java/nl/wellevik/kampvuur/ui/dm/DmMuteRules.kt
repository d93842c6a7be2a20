package nl.wellevik.kampvuur.ui.dm

/**
 * Pure beslisfunctie voor de conversatie-demping: onderdrukt de banner van een
 * DM-melding als de afzender gedempt is.
 */
fun isDmBannerSuppressed(
    soort: String,
    vanMemberId: Int?,
    mutedMemberIds: Set<Int>,
): Boolean = soort == "dm_bericht" && vanMemberId != null && vanMemberId in mutedMemberIds
