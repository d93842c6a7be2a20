/*
 * Wraps the member-related server endpoints as suspend functions that the rest of the app can
 * call. Each method builds a request, hands it to one RetrofitApi call inside apiCall, and returns
 * that call's outcome as an ApiResult. The class keeps no state of its own beyond the API client
 * and a ContentResolver, and the resolver is used only to read the avatar file. Calls are
 * independent and can be made in any order.
 */
package nl.wellevik.kampvuur.data.members

import android.content.ContentResolver
import android.net.Uri
import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.AddressIn
import nl.wellevik.kampvuur.network.dto.AvatarResponseDto
import nl.wellevik.kampvuur.network.dto.ListeningHistoryDto
import nl.wellevik.kampvuur.network.dto.ListeningHistoryUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberAdminOut
import nl.wellevik.kampvuur.network.dto.MemberAdminUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberCreateOut
import nl.wellevik.kampvuur.network.dto.MemberCreateRequest
import nl.wellevik.kampvuur.network.dto.MemberDetailsOut
import nl.wellevik.kampvuur.network.dto.MemberOut
import nl.wellevik.kampvuur.network.dto.MemberPasswordResetOut
import nl.wellevik.kampvuur.network.dto.MemberPreferencesDto
import nl.wellevik.kampvuur.network.dto.MemberPreferencesUpdateRequest
import nl.wellevik.kampvuur.network.dto.MemberRoleUpdateRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.QuietHoursDto
import nl.wellevik.kampvuur.network.dto.QuietHoursUpdateRequest
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameRequest
import nl.wellevik.kampvuur.network.dto.UpdateDisplayNameResponse
import nl.wellevik.kampvuur.network.upload.trackedUriPart
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Both dependencies come from the constructor. Methods that take arguments turn them into request
 * objects; the others are direct pass-throughs to the API.
 */
class MembersRepository(
    private val api: RetrofitApi,
    private val contentResolver: ContentResolver,
) {

    suspend fun uploadAvatar(uri: Uri, onProgress: ((Float) -> Unit)? = null): ApiResult<AvatarResponseDto> {
        return apiCall {
            // The resolver returns null when it cannot tell the content's type, so upload falls
            // back to image/jpeg. For example, a gallery URI usually reports something like
            // image/png and keeps that type.
            val mediaType = contentResolver.getType(uri) ?: "image/jpeg"
            // The part is created inside the apiCall block, so opening the URI is part of the same
            // wrapped call as the upload. The optional onProgress callback is passed through
            // unchanged and may be null.
            val part      = trackedUriPart("file", "avatar", contentResolver, uri, mediaType.toMediaTypeOrNull(), onProgress)
            api.uploadAvatar(part)
        }
    }

    suspend fun getMembers(): ApiResult<List<MemberOut>> = apiCall { api.getMembers() }

    suspend fun getMembersAdmin(): ApiResult<List<MemberAdminOut>> =
        apiCall { api.getMembersAdmin() }

    suspend fun createMember(
        name: String,
        username: String?,
        role: String,
    ): ApiResult<MemberCreateOut> = apiCall {
        api.createMember(
            MemberCreateRequest(
                name = name,
                // A blank username is sent as null.
                username = username?.takeIf { it.isNotBlank() },
                role = role,
            )
        )
    }

    suspend fun updateRole(memberId: Int, role: String): ApiResult<MemberAdminOut> = apiCall {
        api.updateMemberRole(memberId, MemberRoleUpdateRequest(role))
    }

    suspend fun updateDisplayName(name: String): ApiResult<UpdateDisplayNameResponse> = apiCall {
        api.updateDisplayName(UpdateDisplayNameRequest(name))
    }

    /**
     * Only nameColor is named here, so every other preference field keeps its constructor default.
     */
    suspend fun updateNameColor(nameColor: Int): ApiResult<MemberPreferencesDto> = apiCall {
        api.updateMemberPreferences(MemberPreferencesUpdateRequest(nameColor = nameColor))
    }

    /**
     * Same pattern as updateNameColor, but only f1InAgenda is set.
     */
    suspend fun updateF1InAgenda(aan: Boolean): ApiResult<MemberPreferencesDto> = apiCall {
        api.updateMemberPreferences(MemberPreferencesUpdateRequest(f1InAgenda = aan))
    }

    /**
     * Unlike createMember, this sends the username exactly as given, including a blank string.
     */
    suspend fun updateMemberAdmin(
        memberId: Int, name: String, username: String,
    ): ApiResult<MemberAdminOut> = apiCall {
        api.updateMemberAdmin(memberId, MemberAdminUpdateRequest(name = name, username = username))
    }

    suspend fun resetPassword(memberId: Int): ApiResult<MemberPasswordResetOut> =
        apiCall { api.resetMemberPassword(memberId) }

    suspend fun disableMember(memberId: Int): ApiResult<MemberAdminOut> =
        apiCall { api.disableMember(memberId) }

    suspend fun enableMember(memberId: Int): ApiResult<MemberAdminOut> =
        apiCall { api.enableMember(memberId) }

    suspend fun getQuietHours(): ApiResult<QuietHoursDto> = apiCall { api.getQuietHours() }

    /**
     * The start and end times are passed through unchanged, with no parsing or checks here.
     * Calling it with only enabled sends null for both.
     */
    suspend fun setQuietHours(
        enabled: Boolean,
        startsAt: String? = null,
        endsAt: String? = null,
    ): ApiResult<QuietHoursDto> = apiCall {
        api.setQuietHours(
            QuietHoursUpdateRequest(
                enabled = enabled,
                startsAt = startsAt,
                endsAt = endsAt,
            )
        )
    }

    suspend fun getListeningHistory(): ApiResult<ListeningHistoryDto> =
        apiCall { api.getListeningHistory() }

    /**
     * This is the write half of getListeningHistory. The flag is wrapped in a request object and
     * the server's resulting state is returned.
     */
    suspend fun setListeningHistory(enabled: Boolean): ApiResult<ListeningHistoryDto> =
        apiCall {
            api.setListeningHistory(ListeningHistoryUpdateRequest(enabled))
        }

    suspend fun getAllMemberDetails(): ApiResult<List<MemberDetailsOut>> =
        apiCall { api.getMemberDetailsList() }

    suspend fun getMyDetails(): ApiResult<MemberDetailsOut> =
        apiCall { api.getMyDetails() }

    suspend fun getMemberDetails(memberId: Int): ApiResult<MemberDetailsOut> =
        apiCall { api.getMemberDetails(memberId) }

    /**
     * The four methods from here to clearBirthdate all patch the current member's details through
     * the same endpoint. Only the body differs, and it comes from the matching patch-body helper.
     */
    suspend fun updateAddress(address: AddressIn): ApiResult<MemberDetailsOut> =
        apiCall { api.patchMyDetails(addressPatchBody(address)) }

    suspend fun clearAddress(): ApiResult<MemberDetailsOut> =
        apiCall { api.patchMyDetails(clearAddressPatchBody()) }

    /**
     * Day and month are forwarded without any range check in this method. The year may be null and
     * is handed to the helper as is.
     */
    suspend fun updateBirthdate(day: Int, month: Int, year: Int?): ApiResult<MemberDetailsOut> =
        apiCall { api.patchMyDetails(birthdatePatchBody(day, month, year)) }

    suspend fun clearBirthdate(): ApiResult<MemberDetailsOut> =
        apiCall { api.patchMyDetails(clearBirthdatePatchBody()) }

    /**
     * Unlike the clear methods, which send a patch, this uses a separate delete endpoint and
     * returns a plain OkResponse rather than the updated details.
     */
    suspend fun deleteMyDetails(): ApiResult<OkResponse> =
        apiCall { api.deleteMyDetails() }
}
