/*
 * Handles a marker click. It captures the marker's coordinates, the map, status data, a concept,
 * lists, state maps, density, text and four callbacks. It hands all of these, plus the clicked
 * marker and view, to lambda2. osmdroid reads the returned Boolean as whether the click was
 * handled, so lambda2's result decides whether other handlers still see it.
 */
package nl.wellevik.kampvuur.ui.location

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class LocationScreenLambda2(private val latitude: Double, private val longitude: Double, private val mapView: MapView, private val flag: Boolean, private val dto: LocationStatusDto, private val items: List<*>, private val concept: PlekConcept, private val onA: Function2<*, *, Unit>, private val items2: List<*>, private val context: Context, private val snapshot: SnapshotStateMap<*, *>, private val density: Density, private val onB: Function1<*, Unit>, private val items3: List<*>, private val index1: Int?, private val onC: Function1<*, Unit>, private val index2: Int?, private val text: String, private val map: Map<*, *>, private val snapshot2: SnapshotStateMap<*, *>, private val onD: Function1<*, Unit>) : Marker.OnMarkerClickListener {
	override fun onMarkerClick(marker: Marker, view: MapView): Boolean = lambda2(latitude, longitude, mapView, flag, dto, items, concept, onA, items2, context, snapshot, density, onB, items3, index1, onC, index2, text, map, snapshot2, onD, marker, view)
}
