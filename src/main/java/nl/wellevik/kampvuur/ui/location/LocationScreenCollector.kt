/*
 * Turns each screen event into UI feedback. Error, notice and member-stopped-sharing events show a
 * snackbar. A centring request writes a map target into shared Compose state. Material3's
 * showSnackbar suspends until the snackbar is dismissed, so the next event is handled only after
 * that.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * kaartDoelDelegate holds latitude, longitude and a counter. When it is null, the first centring
 * request sets the counter to 1; if the counter is 3, the next request stores 4.
 */
public class LocationScreenCollector(private val snackbarHostState: SnackbarHostState, private val kaartDoelDelegate: MutableState<Triple<Double, Double, Int>?>) : FlowCollector<LocationEvent> {
	public override suspend fun emit(event: LocationEvent) {
	when (event) {
		is LocationEvent.Error -> snackbarHostState.showSnackbar(event.message)
		is LocationEvent.Melding -> snackbarHostState.showSnackbar(event.message)
		is LocationEvent.MemberStoppedSharing -> snackbarHostState.showSnackbar("${event.name} deelt zijn locatie niet meer")
		// Each request gets a new counter so the map recentres even on the same coordinates
		is LocationEvent.CentreerOp -> kaartDoelDelegate.value = Triple(event.latitude, event.longitude, (kaartDoelDelegate.value?.third ?: 0) + 1)
	}
}
}
