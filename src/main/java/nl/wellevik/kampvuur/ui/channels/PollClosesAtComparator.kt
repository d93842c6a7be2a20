/*
 * Orders polls by closesAt, leaving the comparison, nulls included, to the given comparator.
 */
package nl.wellevik.kampvuur.ui.channels

import nl.wellevik.kampvuur.network.dto.PollDto

class PollClosesAtComparator<T>(
    private val comparator: Comparator<Any?>,
) : Comparator<PollDto> {
    override fun compare(a: PollDto, b: PollDto): Int = comparator.compare(a.closesAt, b.closesAt)
}
