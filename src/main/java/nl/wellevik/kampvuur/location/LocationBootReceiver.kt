/*
 * Handles the boot-completed broadcast by running the location sharing controller's post-boot sync
 * on the application scope.
 */
package nl.wellevik.kampvuur.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch
import nl.wellevik.kampvuur.MusicListApplication

/**
 * Re-syncs the location sharing state once the device has finished booting.
 */
class LocationBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // goAsync keeps the broadcast alive past onReceive; finish in finally releases it even
        // when the sync throws.
        val result = goAsync()
        val container = (context.applicationContext as MusicListApplication).container
        container.appScope.launch {
            try {
                container.locationSharingController.syncAfterBoot()
            } finally {
                result.finish()
            }
        }
    }
}
