/*
 * Wraps the LAN-party features (track queue and now playing, fragments, parties, practical info,
 * attendance and quotes) as suspend functions over one RetrofitApi instance. Each method builds at
 * most one request object from its arguments and passes a single api call to apiCall, returning
 * whatever apiCall produces. The class holds no state between calls and performs no validation of
 * its own.
 */
package nl.wellevik.kampvuur.data.lan

import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.LanAttendanceAutoRequest
import nl.wellevik.kampvuur.network.dto.LanAttendanceRequest
import nl.wellevik.kampvuur.network.dto.LanPartyCreateRequest
import nl.wellevik.kampvuur.network.dto.LanPartyUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanPracticalUpdateRequest
import nl.wellevik.kampvuur.network.dto.LanQuoteCreateRequest
import nl.wellevik.kampvuur.network.dto.LanQuoteUpdateRequest

/**
 * There is no caching, so every method call reaches apiCall and the api again.
 */
class LanRepository(private val api: RetrofitApi) {
    suspend fun getQueue() = apiCall { api.getLanQueue() }
    suspend fun getNowPlaying() = apiCall { api.getLanNowPlaying() }
    /**
     * Only the trackId is forwarded and no local copy of the queue is changed, so callers must
     * call getQueue again to see the new order.
     */
    suspend fun boost(trackId: Int) = apiCall { api.boostTrack(trackId) }
    suspend fun demote(trackId: Int) = apiCall { api.demoteTrack(trackId) }

    suspend fun getFragments() = apiCall { api.getLanFragments() }
    /**
     * As with boost and demote, marking changes nothing held here; getFragments must be called
     * again to see the result.
     */
    suspend fun markFragment(trackId: Int) = apiCall { api.markLanFragment(trackId) }
    suspend fun unmarkFragment(trackId: Int) = apiCall { api.unmarkLanFragment(trackId) }

    suspend fun getParties() = apiCall { api.getLanParties() }
    suspend fun getCurrentParty() = apiCall { api.getLanPartyCurrent() }
    suspend fun getUpcoming() = apiCall { api.getLanUpcoming() }

    suspend fun closeParty(partyId: Int) = apiCall { api.closeLanParty(partyId) }
    suspend fun reopenParty(partyId: Int) = apiCall { api.reopenLanParty(partyId) }

    suspend fun getPractical(partyId: Int) = apiCall { api.getLanPractical(partyId) }
    /**
     * Each argument is nullable and copied unchanged into LanPracticalUpdateRequest; doorsOpenAt
     * stays a plain String and is not parsed or checked here.
     */
    suspend fun updatePractical(partyId: Int, address: String?, doorsOpenAt: String?, whatToBring: List<String>?) =
        apiCall {
            api.putLanPractical(
                partyId,
                LanPracticalUpdateRequest(
                    address = address,
                    doorsOpenAt = doorsOpenAt,
                    whatToBring = whatToBring,
                ),
            )
        }

    suspend fun getAttendance(partyId: Int) = apiCall { api.getLanAttendance(partyId) }
    /**
     * status is an unchecked String. Removing the entry goes through clearMyAttendance, not a null
     * status.
     */
    suspend fun setMyAttendance(partyId: Int, status: String?) =
        apiCall { api.putLanAttendance(partyId, LanAttendanceRequest(status)) }
    suspend fun clearMyAttendance(partyId: Int) = apiCall { api.deleteLanAttendance(partyId) }
    suspend fun setAutoCheckin(partyId: Int, enabled: Boolean) =
        apiCall { api.putLanAttendanceAuto(partyId, LanAttendanceAutoRequest(enabled)) }

    /**
     * Both filters default to null and pass straight to getLanQuotes, so a call with no arguments
     * adds no partyId or limit of its own.
     */
    suspend fun getQuotes(partyId: Int? = null, limit: Int? = null) =
        apiCall { api.getLanQuotes(partyId, limit) }
    suspend fun addQuote(text: String?, saidByName: String?, partyId: Int?) =
        apiCall {
            api.postLanQuote(
                LanQuoteCreateRequest(text = text, saidByName = saidByName, partyId = partyId),
            )
        }
    /**
     * Omitted arguments become null fields in LanQuoteUpdateRequest. The current quote is not read
     * first, so the meaning of a null field is left to that request type and the receiving side.
     */
    suspend fun updateQuote(
        id: Int,
        text: String? = null,
        saidByName: String? = null,
        partyId: Int? = null,
    ) = apiCall {
        api.updateLanQuote(
            id,
            LanQuoteUpdateRequest(text = text, saidByName = saidByName, partyId = partyId),
        )
    }
    suspend fun getQuoteRevisions(id: Int) =
        apiCall { api.getLanQuoteRevisions(id) }
    suspend fun deleteQuote(id: Int) = apiCall { api.deleteLanQuote(id) }

    /**
     * startAt and endAt are sent as the strings given, with no check that endAt comes after
     * startAt.
     */
    suspend fun createParty(
        label: String?,
        startAt: String?,
        endAt: String?,
        hostMemberId: Int? = null,
    ) = apiCall {
        api.createLanParty(
            LanPartyCreateRequest(
                label = label,
                startAt = startAt,
                endAt = endAt,
                hostMemberId = hostMemberId,
            ),
        )
    }
    /**
     * Uses the same null-default pattern as updateQuote, so the caller supplies only the fields it
     * means to change.
     */
    suspend fun updateParty(
        id: Int,
        label: String? = null,
        startAt: String? = null,
        endAt: String? = null,
        hostMemberId: Int? = null,
    ) = apiCall {
        api.updateLanParty(
            id,
            LanPartyUpdateRequest(
                label = label,
                startAt = startAt,
                endAt = endAt,
                hostMemberId = hostMemberId,
            ),
        )
    }
    suspend fun deleteParty(id: Int) = apiCall { api.deleteLanParty(id) }
}
