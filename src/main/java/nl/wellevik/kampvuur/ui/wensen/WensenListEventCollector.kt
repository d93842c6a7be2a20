/*
 * Shows each Error event as a toast with the event's message; duration 0 is Toast.LENGTH_SHORT.
 */
package nl.wellevik.kampvuur.ui.wensen

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

internal class WensenListEventCollector(
    private val context: Context,
) : FlowCollector<WensenListEvent> {
    override suspend fun emit(value: WensenListEvent) {
        when (value) {
            is WensenListEvent.Error -> Toast.makeText(this.context, value.message, 0).show()
        }
    }
}
