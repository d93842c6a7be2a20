/*
 * Adapts a poll card's availability callback, taking an option id and a flag, by putting the bound
 * poll's id in front before forwarding.
 */
package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.network.dto.DatePollDto

private class PollAvailabilityHandler(
    private val onToggleAvailability: (Int, Int, Boolean) -> Unit,
    private val poll: DatePollDto,
) : (Int, Boolean) -> Unit {
    override fun invoke(optionId: Int, available: Boolean) {
        onToggleAvailability(poll.id, optionId, available)
    }
}
