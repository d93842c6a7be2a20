/*
 * Collects form events and hands the album carried by each Opgeslagen event to onOpgeslagen.
 */
package nl.wellevik.kampvuur.ui.albums

import kotlinx.coroutines.flow.FlowCollector
import nl.wellevik.kampvuur.network.dto.AlbumOut

private class OpgeslagenCollector(
    private val onOpgeslagen: (AlbumOut) -> Unit,
) : FlowCollector<AlbumFormEvent> {
    override suspend fun emit(value: AlbumFormEvent) {
        // This single-branch when compiles only while Opgeslagen is the only event subtype; adding
        // another breaks compilation here.
        val event = when (value) {
            is AlbumFormEvent.Opgeslagen -> value
        }
        onOpgeslagen(event.album)
    }
}
