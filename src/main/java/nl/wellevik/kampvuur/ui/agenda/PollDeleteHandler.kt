/*
 * Binds a poll so a no-argument delete action passes that poll's id on.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollDto

private class PollDeleteHandler(
    private val onDeletePoll: (Int) -> Unit,
    private val poll: DatePollDto,
) : () -> Unit {
    override fun invoke() {
        onDeletePoll(poll.id)
    }
}
