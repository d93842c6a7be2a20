/*
 * Binds a poll to a no-argument action that hands the poll and the shared convert state to
 * openConvert.
 */
package nl.wellevik.kampvuur.ui.agenda

import androidx.compose.runtime.MutableState
import nl.wellevik.kampvuur.network.dto.DatePollDto

private class PollConvertHandler(
    private val poll: DatePollDto,
    private val convertPoll: MutableState<DatePollDto?>,
) : () -> Unit {
    override fun invoke() {
        openConvert(convertPoll, poll)
    }
}
