package nl.wellevik.kampvuur.ui.profile

/** Profile's badge view-model: earned badges and not-yet-earned badges. */
data class ProfileBadgeSections(
    val behaald: List<ProfileBadge>,
    val nogTeHalen: List<ProfileBadge>,
)
