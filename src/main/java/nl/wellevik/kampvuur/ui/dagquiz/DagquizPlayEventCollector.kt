/*
 * Routes each play event to its callback; NaarUitslag calls onNaarUitslag, with no other case
 * handled.
 */
package nl.wellevik.kampvuur.ui.dagquiz

import kotlinx.coroutines.flow.FlowCollector

class DagquizPlayEventCollector<T>(
    private val onNaarUitslag: () -> Unit,
) : FlowCollector<DagquizPlayEvent> {
    override suspend fun emit(value: DagquizPlayEvent) {
        when (value) {
            is DagquizPlayEvent.NaarUitslag -> onNaarUitslag()
        }
    }
}
