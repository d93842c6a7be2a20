/*
 * Sends every scroll and zoom on the map through opKaartEvent with the same planner, map, handler
 * and rebuild runnable, so both gestures are treated alike. Each event returns false.
 * LocationScreenListenerDispose uses the same handler and runnable.
 */
package nl.wellevik.kampvuur.ui.location

import android.os.Handler
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.MapView

public class LocationScreenListener(private val planner: PinHerbouwPlanner, private val mapView: MapView, private val handler: Handler, private val herbouw: Runnable) : MapListener {
	public override fun onScroll(event: ScrollEvent): Boolean {
		opKaartEvent(planner, mapView, handler, herbouw)
		return false
	}

	public override fun onZoom(event: ZoomEvent): Boolean {
		opKaartEvent(planner, mapView, handler, herbouw)
		return false
	}
}
