/*
 * Orders events by their startsAt value, earliest first.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.EventDto

private class ConvertDatePollToEventComparator : Comparator<EventDto> {
    /**
     * Equal start times compare as zero.
     */
    override fun compare(a: EventDto, b: EventDto): Int = compareValues(a.startsAt, b.startsAt)
}
