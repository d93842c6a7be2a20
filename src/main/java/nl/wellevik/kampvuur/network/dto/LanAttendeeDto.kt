package nl.wellevik.kampvuur.network.dto

/**
 * A LAN attendee has the same shape as [EventAttendeeDto]: member_id, member_name and status.
 */
typealias LanAttendeeDto = EventAttendeeDto
