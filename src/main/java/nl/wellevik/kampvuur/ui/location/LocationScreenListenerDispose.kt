/*
 * Cleans up after the map listener. Handler.removeCallbacks drops only the pending posts of this
 * exact Runnable instance, so it must be the one opKaartEvent posts. After that, the listener is
 * removed from the map.
 */
package nl.wellevik.kampvuur.ui.location

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import org.osmdroid.views.MapView

public class LocationScreenListenerDispose(private val handler: Handler, private val herbouw: Runnable, private val mapView: MapView, private val listener: LocationScreenListener) : DisposableEffectResult {
	public override fun dispose(): Unit {
		handler.removeCallbacks(herbouw)
		mapView.removeMapListener(listener)
	}
}
