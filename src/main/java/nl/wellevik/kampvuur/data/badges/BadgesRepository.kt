package nl.wellevik.kampvuur.data.badges

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.BadgeCatalogResponseDto
import nl.wellevik.kampvuur.network.dto.MemberBadgesDto
import nl.wellevik.kampvuur.network.dto.NewBadgesDto
import nl.wellevik.kampvuur.network.dto.SelectBadgeRequestDto
import nl.wellevik.kampvuur.network.dto.SelectBadgeResponseDto
import nl.wellevik.kampvuur.network.dto.ShowcaseRequestDto
import nl.wellevik.kampvuur.network.dto.ShowcaseResponseDto

/**
 * Each call is wrapped in apiCall, so callers get an ApiResult with Success or Failure to check,
 * and one repository serves both the badge screens and BadgeNotifier.
 */
class BadgesRepository(private val api: RetrofitApi) {

    /** Mijn eigen badges. */
    suspend fun getMine(): ApiResult<MemberBadgesDto> =
        apiCall { api.getMyBadges() }

    /** De badges van een ander lid. */
    suspend fun getMember(memberId: Int): ApiResult<MemberBadgesDto> =
        apiCall { api.getMemberBadges(memberId) }

    /** Nieuw verdiende badges. */
    suspend fun getNew(): ApiResult<NewBadgesDto> =
        apiCall { api.getNewBadges() }

    /** Kies de badge om te dragen. */
    suspend fun selectBadge(badgeKey: String?): ApiResult<SelectBadgeResponseDto> =
        apiCall { api.selectBadge(SelectBadgeRequestDto(badgeKey)) }

    /** Stel de showcase in met de gegeven badge keys. */
    suspend fun setShowcase(badgeKeys: List<String>): ApiResult<ShowcaseResponseDto> =
        apiCall { api.setShowcase(ShowcaseRequestDto(badgeKeys)) }

    /** De volledige badge-catalogus. */
    suspend fun getCatalog(): ApiResult<BadgeCatalogResponseDto> =
        apiCall { api.getBadgeCatalog() }
}
