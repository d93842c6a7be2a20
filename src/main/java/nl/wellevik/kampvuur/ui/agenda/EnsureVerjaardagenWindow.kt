package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate

import nl.wellevik.kampvuur.data.util.ApiResult

/** Fetch birthdays from the start of [monthStart]'s year through the end of the following year. */
private suspend fun AgendaViewModel.ensureVerjaardagenWindow(monthStart: LocalDate) {
    // Two calendar years are covered, so a month in December 2024 requests 2024-01-01 through
    // 2025-12-31.
    val van = LocalDate.of(monthStart.year, 1, 1)
    val tot = LocalDate.of(monthStart.year + 1, 12, 31)
    // Stored bounds are parsed from the response, so the server may answer with a different window
    // than the one asked for.
    when (val result = agendaRepository.getVerjaardagen(van.toString(), tot.toString())) {
        is ApiResult.Success -> _uiState.value = _uiState.value.copy(
            verjaardagen = result.value.verjaardagen,
            verjaardagenVan = LocalDate.parse(result.value.van),
            verjaardagenTot = LocalDate.parse(result.value.tot),
        )
        is ApiResult.Failure -> { /* non-fatal; birthday lines simply stay missing */ }
    }
}
