package nl.wellevik.kampvuur.ui.location

import kotlinx.coroutines.flow.FlowCollector

internal class LocationViewModel8Collector(
    private val viewModel: LocationViewModel

) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Each emitted string replaces only lastFailureReason; the rest of the state is kept.
        viewModel._uiState.value = viewModel._uiState.value.copy(lastFailureReason = value)
    }
}
