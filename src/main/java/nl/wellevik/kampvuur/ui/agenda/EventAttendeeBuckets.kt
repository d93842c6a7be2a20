package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventAttendeeDto

/** Naam-lijsten per toezegging-bucket. */
data class EventAttendeeBuckets(
    val attending: List<EventAttendeeDto>,
    val maybe: List<EventAttendeeDto>,
    val declined: List<EventAttendeeDto>,
    val notYet: List<EventAttendeeDto>,
    val total: Int,
)
