package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate

import nl.wellevik.kampvuur.data.util.ApiResult

/**
 * When silent, the loading flag is never set to true, but it is still reset to false below.
 */
internal suspend fun AgendaViewModel.loadAgenda(silent: Boolean) {
    if (!silent) {
        _uiState.value = _uiState.value.copy(isLoading = true)
    }
    // The five requests run one after another, not in parallel.
    val datePollsResult = agendaRepository.getDatePolls()
    val eventsResult = agendaRepository.getEvents()
    // Members are only needed to render names. A failure here is non-fatal:
    // the agenda still renders, keeping the previously loaded members.
    val membersResult = membersRepository.getMembers()
    // Birthdays are non-fatal too; the calendar just stays without birthday lines.
    val birthdaysResult = agendaRepository.getVerjaardagen()
    // F1 sessies are non-fatal as well; the calendar just stays without F1 lines.
    val f1Result = f1Repository.getSessies()

    // The agenda counts as failed only when both polls and events fail; the events failure detail
    // is preferred for the message.
    val agendaError = if (datePollsResult is ApiResult.Failure && eventsResult is ApiResult.Failure) {
        (eventsResult.detail ?: "Kon de agenda niet laden")
    } else {
        null
    }
    // Each failed part keeps its previously loaded value instead of being cleared.
    _uiState.value = _uiState.value.copy(
        isLoading = false,
        datePolls = (datePollsResult as? ApiResult.Success)?.value ?: _uiState.value.datePolls,
        events = (eventsResult as? ApiResult.Success)?.value ?: _uiState.value.events,
        members = (membersResult as? ApiResult.Success)?.value ?: _uiState.value.members,
        // A silent refresh keeps the current error; only a non-silent load
        // surfaces a load failure.
        error = if (silent) _uiState.value.error else agendaError,
    )
    // A 403 on the birthday list is not shown as an error; the birthday
    // list is just left empty while the rest of the agenda is shown.
    if (birthdaysResult is ApiResult.Success) {
        // Birthdays and F1 are applied after the main update, so they never affect isLoading or
        // the error.
        _uiState.value = _uiState.value.copy(
            verjaardagen = birthdaysResult.value.verjaardagen,
            verjaardagenVan = LocalDate.parse(birthdaysResult.value.van),
            verjaardagenTot = LocalDate.parse(birthdaysResult.value.tot),
        )
    } else if (birthdaysResult is ApiResult.Failure && birthdaysResult.statusCode == 403) {
        // Only a 403 clears the list; other failures keep the previously loaded birthdays.
        _uiState.value = _uiState.value.copy(verjaardagen = emptyList())
    }
    // Any F1 failure leaves earlier sessies and bounds in place.
    if (f1Result is ApiResult.Success) {
        _uiState.value = _uiState.value.copy(
            f1Sessies = f1Result.value.sessies,
            f1Van = LocalDate.parse(f1Result.value.van),
            f1Tot = LocalDate.parse(f1Result.value.tot),
        )
    }
}
