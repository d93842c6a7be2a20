/*
 * Wraps the agenda endpoints of RetrofitApi (date polls, events with their RSVPs and attendees,
 * and getVerjaardagen) in suspend functions that run each request through apiCall and return an
 * ApiResult. Callers pass plain values, and the repository builds the request DTOs such as
 * DatePollCreateRequest or EventUpdateRequest itself. Apart from the injected api the class keeps
 * no state, so the calls depend on no order set here.
 */
package nl.wellevik.kampvuur.data.agenda

import nl.wellevik.kampvuur.data.util.ApiResult
import nl.wellevik.kampvuur.data.util.apiCall
import nl.wellevik.kampvuur.network.RetrofitApi
import nl.wellevik.kampvuur.network.dto.DatePollCreateRequest
import nl.wellevik.kampvuur.network.dto.DatePollDateRangeDto
import nl.wellevik.kampvuur.network.dto.DatePollDto
import nl.wellevik.kampvuur.network.dto.DatePollOptionTimeUpdateRequest
import nl.wellevik.kampvuur.network.dto.DatePollToEventLocation
import nl.wellevik.kampvuur.network.dto.EventCreateRequest
import nl.wellevik.kampvuur.network.dto.EventDto
import nl.wellevik.kampvuur.network.dto.EventInviteRequest
import nl.wellevik.kampvuur.network.dto.EventPlaceIn
import nl.wellevik.kampvuur.network.dto.EventRsvpRequest
import nl.wellevik.kampvuur.network.dto.EventUpdateRequest
import nl.wellevik.kampvuur.network.dto.OkResponse
import nl.wellevik.kampvuur.network.dto.VerjaardagenOut

class AgendaRepository(private val api: RetrofitApi) {

    suspend fun getDatePolls(): ApiResult<List<DatePollDto>> = apiCall { api.getDatePolls() }

    /**
     * Only dateRanges defaults to an empty list. The times and location default to null, so a
     * caller that leaves all of them out sends an empty range list alongside null times and
     * location. Question and dates are forwarded unchanged, nulls included.
     */
    suspend fun createDatePoll(
        question: String?,
        dates: List<String>?,
        dateRanges: List<DatePollDateRangeDto>? = emptyList(),
        defaultStartTime: String? = null,
        defaultEndTime: String? = null,
        location: String? = null,
    ): ApiResult<DatePollDto> = apiCall {
        api.createDatePoll(
            DatePollCreateRequest(
                question = question,
                dates = dates,
                dateRanges = dateRanges,
                defaultStartTime = defaultStartTime,
                defaultEndTime = defaultEndTime,
                location = location,
            ),
        )
    }

    /**
     * Closing returns the updated poll, while deleting returns only an OkResponse.
     */
    suspend fun closeDatePoll(id: Int): ApiResult<DatePollDto> = apiCall { api.closeDatePoll(id) }
    suspend fun deleteDatePoll(id: Int): ApiResult<OkResponse> = apiCall { api.deleteDatePoll(id) }

    /**
     * Availability is set per option inside one poll. Both this call and unmarkAvailable return
     * the whole poll, so a caller can replace its copy with the result.
     */
    suspend fun markAvailable(pollId: Int, optionId: Int): ApiResult<DatePollDto> =
        apiCall { api.markDatePollAvailable(pollId, optionId) }

    suspend fun unmarkAvailable(pollId: Int, optionId: Int): ApiResult<DatePollDto> =
        apiCall { api.unmarkDatePollAvailable(pollId, optionId) }

    /**
     * Start and end times always travel together in one DatePollOptionTimeUpdateRequest. A null
     * for either is still put into the request rather than left out of the call.
     */
    suspend fun patchDatePollOptionTime(
        pollId: Int,
        optionId: Int,
        startTime: String?,
        endTime: String?,
    ): ApiResult<DatePollDto> =
        apiCall {
            api.patchDatePollOptionTime(
                pollId,
                optionId,
                DatePollOptionTimeUpdateRequest(startTime = startTime, endTime = endTime),
            )
        }

    suspend fun convertDatePollToEvent(
        pollId: Int,
        optionIds: List<Int>,
        mode: String,
        title: String?,
        location: DatePollToEventLocation,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean?,
        stemmersUitnodigen: Boolean,
        sluitPrikker: Boolean,
    ): ApiResult<List<EventDto>> = apiCall {
        // The body is built by datePollToEventRequestBody inside the apiCall block, so building
        // and sending happen in the same wrapped step. The response is a list of EventDto rather
        // than a single event.
        val body = datePollToEventRequestBody(
            optionIds = optionIds,
            mode = mode,
            title = title,
            location = location,
            description = description,
            openSignup = openSignup,
            isLan = isLan,
            stemmersUitnodigen = stemmersUitnodigen,
            sluitPrikker = sluitPrikker,
        )
        api.convertDatePollToEvent(pollId, body)
    }

    suspend fun getEvents(): ApiResult<List<EventDto>> = apiCall { api.getEvents() }

    /**
     * isLan defaults to false and place to null, so a created event always carries an explicit
     * isLan value.
     */
    suspend fun createEvent(
        title: String?,
        startsAt: String?,
        endsAt: String?,
        location: String?,
        description: String?,
        openSignup: Boolean,
        inviteMemberIds: List<Int>?,
        isLan: Boolean = false,
        place: EventPlaceIn? = null,
    ): ApiResult<EventDto> = apiCall {
        api.createEvent(
            EventCreateRequest(
                title = title,
                startsAt = startsAt,
                endsAt = endsAt,
                location = location,
                description = description,
                openSignup = openSignup,
                inviteMemberIds = inviteMemberIds,
                isLan = isLan,
                place = place,
            ),
        )
    }

    /**
     * Unlike createEvent, isLan defaults to null here. An update that omits it therefore does not
     * send false. The id goes into the call separately from the body.
     */
    suspend fun updateEvent(
        id: Int,
        title: String?,
        startsAt: String?,
        endsAt: String?,
        location: String?,
        description: String?,
        openSignup: Boolean,
        isLan: Boolean? = null,
        place: EventPlaceIn? = null,
    ): ApiResult<EventDto> = apiCall {
        api.updateEvent(
            id,
            EventUpdateRequest(
                title = title,
                startsAt = startsAt,
                endsAt = endsAt,
                location = location,
                description = description,
                openSignup = openSignup,
                isLan = isLan,
                place = place,
            ),
        )
    }

    suspend fun deleteEvent(id: Int): ApiResult<OkResponse> = apiCall { api.deleteEvent(id) }
    /**
     * The status string is passed through as given, including null. Its allowed values are not
     * checked here.
     */
    suspend fun rsvp(id: Int, status: String?): ApiResult<EventDto> =
        apiCall { api.rsvpEvent(id, EventRsvpRequest(status = status)) }

    suspend fun deleteRsvp(id: Int): ApiResult<EventDto> = apiCall { api.deleteRsvp(id) }
    /**
     * Inviting sends the member id in an EventInviteRequest body, whereas removeAttendee passes it
     * directly as a call argument. Both return the updated event.
     */
    suspend fun invite(id: Int, memberId: Int): ApiResult<EventDto> =
        apiCall { api.inviteToEvent(id, EventInviteRequest(memberId = memberId)) }

    suspend fun removeAttendee(id: Int, memberId: Int): ApiResult<EventDto> =
        apiCall { api.removeEventAttendee(id, memberId) }

    /**
     * Both bounds are optional and forwarded by name to getVerjaardagen. When van and tot are left
     * out, both go to the api as null.
     */
    suspend fun getVerjaardagen(
        van: String? = null,
        tot: String? = null,
    ): ApiResult<VerjaardagenOut> = apiCall { api.getVerjaardagen(van = van, tot = tot) }
}
