package nl.wellevik.kampvuur.ui.agenda

import nl.wellevik.kampvuur.data.util.ApiResult

/** Add or remove the caller's availability entry for [optionId] and replace the poll
 *  with the one the server returns. */
internal suspend fun AgendaViewModel.toggleAvailability(
    currentlyAvailable: Boolean,
    pollId: Int,
    optionId: Int,
) {
    // The flag is the caller's current state, so true removes the entry and false adds it.
    val result = if (currentlyAvailable) {
        agendaRepository.unmarkAvailable(pollId, optionId)
    } else {
        agendaRepository.markAvailable(pollId, optionId)
    }
    // On failure the poll is left untouched and only a one-off error event is sent; trySend does
    // not suspend.
    when (result) {
        is ApiResult.Success -> replacePoll(result.value)
        is ApiResult.Failure -> _events.trySend(
            AgendaEvent.Error(
                "Kon beschikbaarheid niet bijwerken",
            ),
        )
    }
}
