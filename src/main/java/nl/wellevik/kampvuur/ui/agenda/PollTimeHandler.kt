/*
 * Binds a poll so an option's start and end time edit is forwarded with that poll's id put in
 * front.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollDto

private class PollTimeHandler(
    private val onPatchOptionTime: (Int, Int, String, String) -> Unit,
    private val poll: DatePollDto,
) : (Int, String, String) -> Unit {
    override fun invoke(optionId: Int, start: String, end: String) {
        onPatchOptionTime(poll.id, optionId, start, end)
    }
}
