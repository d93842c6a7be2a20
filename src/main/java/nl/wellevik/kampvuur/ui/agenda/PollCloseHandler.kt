/*
 * Binds a poll so a no-argument close action passes that poll's id on.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollDto

private class PollCloseHandler(
    private val onClosePoll: (Int) -> Unit,
    private val poll: DatePollDto,
) : () -> Unit {
    override fun invoke() {
        onClosePoll(poll.id)
    }
}
