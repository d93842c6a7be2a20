package nl.wellevik.kampvuur.ui.profile

import nl.wellevik.kampvuur.network.dto.BadgeCatalogResponseDto
import nl.wellevik.kampvuur.network.dto.MemberBadgesDto
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut

/**
 * State for the self-profile screen: loading flags, the badge payload, the badge catalogue,
 * the member details and an error message.
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    /** An avatar upload is in flight. */
    val isUploadingAvatar: Boolean = false,
    /** Progress of the avatar upload; null while no upload is in flight. */
    val avatarUploadProgress: Float? = null,
    val data: MemberBadgesDto? = null,
    val catalog: BadgeCatalogResponseDto? = null,
    val details: MemberDetailsOut? = null,
    val error: String? = null,
) {
    /**
     * This is recomputed on every read, so callers that read it repeatedly redo the merge and the
     * sort. With no badge payload it stays null even when a catalogue is loaded.
     */
    val sections: ProfileBadgeSections? get() = data?.let { mergeBadgeCatalog(it, catalog) }
    /**
     * Showcase badges use the same mapping as earned ones, so occurrences and counts come along.
     */
    val showcase: List<ProfileBadge> get() =
        data?.showcase?.map { it.toProfileBadge() } ?: emptyList()
}
