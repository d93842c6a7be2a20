/*
 * Unregisters the lifecycle observer and then calls the map view's onDetach. Because of this
 * order, lifecycle events stop reaching the observer before the map view is detached.
 */
package nl.wellevik.kampvuur.ui.location

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import org.osmdroid.views.MapView

public class LocationScreenObserverDispose(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver, private val mapView: MapView) : DisposableEffectResult {
	public override fun dispose(): Unit {
		owner.lifecycle.removeObserver(observer)
		mapView.onDetach()
	}
}
