/*
 * Wraps the application context so startForegroundService, startService and stopService only
 * record "voorgrond", "start" or "stop" and assert that the intent targets LocationSharingService.
 * The controller gets an Unconfined scope and an isAppVisible lambda that reads visible, so apply
 * and onLocatieVerversing act at once and a test can switch visibility. Permissions are granted on
 * the application's shadow step by step, and calls shows in order what the controller asked for.
 */
package nl.wellevik.kampvuur.location

import android.Manifest
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import nl.wellevik.kampvuur.MusicListApplication
import nl.wellevik.kampvuur.network.dto.LocationMode
import nl.wellevik.kampvuur.network.dto.LocationStatusDto
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** When the controller starts and stops [LocationSharingService]: phase, permission and visibility. */
@RunWith(RobolectricTestRunner::class)
class LocationSharingControllerTest {
    private val app = ApplicationProvider.getApplicationContext<MusicListApplication>()
    private val calls = mutableListOf<String>()
    private val context = object : ContextWrapper(app) {
        // Each override returns the intent's component, so stopService reports true whenever the
        // intent named one.
        override fun startForegroundService(service: Intent): ComponentName? = record("voorgrond", service)
        override fun startService(service: Intent): ComponentName? = record("start", service)
        override fun stopService(name: Intent): Boolean = record("stop", name) != null

        private fun record(call: String, intent: Intent): ComponentName? {
            assertEquals(LocationSharingService::class.java.name, intent.component?.className)
            calls += call
            return intent.component
        }
    }
    /**
     * Read through isAppVisible on each check, so changing it takes effect on the next call.
     */
    private var visible = true
    private val controller = LocationSharingController(
        context, app.container.locationRepository, app.container.sessionRepository,
        CoroutineScope(Dispatchers.Unconfined), {}, isAppVisible = { visible },
    )
    private val sharing = LocationStatusDto(enabled = true, mode = LocationMode.ALWAYS, activeNow = true)

    @Test
    fun sharingNeedsThisDevicesPhaseAndLocationPermission() {
        controller.apply(sharing)
        // Without any location permission, the apply and the refresh together cause one stop and
        // no start.
        controller.onLocatieVerversing()
        assertEquals(listOf("stop"), calls)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        controller.apply(sharing)
        // Coarse permission is enough for a foreground start, and the same status marked for
        // another device stops the service again.
        controller.apply(sharing.copy(isThisDevice = false))
        assertEquals(listOf("stop", "voorgrond", "stop"), calls)
    }

    @Test
    fun fromTheBackgroundOnlyARefreshWithBackgroundPermissionStarts() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        visible = false
        // While the app is not visible, fine permission alone lets neither the apply nor the
        // refresh start or stop anything.
        controller.apply(sharing)
        controller.onLocatieVerversing()
        assertEquals(emptyList<String>(), calls)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Once background permission is granted, a refresh alone starts the foreground service.
        controller.onLocatieVerversing()
        assertEquals(listOf("voorgrond"), calls)
    }
}
