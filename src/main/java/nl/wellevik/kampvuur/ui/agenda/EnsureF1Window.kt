package nl.wellevik.kampvuur.ui.agenda

import java.time.LocalDate

import nl.wellevik.kampvuur.data.util.ApiResult

/** Fetch the F1 schedule from the start of [monthStart]'s year through the end of the following year. */
private suspend fun AgendaViewModel.ensureF1Window(monthStart: LocalDate) {
    // The window spans two calendar years, e.g. a month in March 2024 requests 2024-01-01 through
    // 2025-12-31.
    val van = LocalDate.of(monthStart.year, 1, 1)
    val tot = LocalDate.of(monthStart.year + 1, 12, 31)
    // Dates go out as ISO yyyy-MM-dd strings; the stored bounds come from the server's reply, not
    // from the request.
    when (val result = f1Repository.getSessies(van.toString(), tot.toString())) {
        is ApiResult.Success -> _uiState.value = _uiState.value.copy(
            f1Sessies = result.value.sessies,
            f1Van = LocalDate.parse(result.value.van),
            f1Tot = LocalDate.parse(result.value.tot),
        )
        is ApiResult.Failure -> { /* non-fatal; F1 lines simply stay missing */ }
    }
}
