package nl.wellevik.kampvuur

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import io.livekit.android.LiveKit
import nl.wellevik.kampvuur.data.media.metBewegendeAfbeeldingen
import nl.wellevik.kampvuur.di.AppContainer

open class MusicListApplication : Application(), ImageLoaderFactory {

    /**
     * Service-locator voor de hele app.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // The container must exist before any activity or lifecycle callback reads it, so it is
        // built first.
        container = AppContainer(this)
        // Initialiseer LiveKit.
        LiveKit.init(this)
        observeForeground()
    }

    /** Haalt gemiste meldingen in zodra de app naar de voorgrond komt. */
    private fun observeForeground() {
        // The process lifecycle fires onStart once per return to the foreground, not for each
        // activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                container.notificationBacklogReconciler.reconcileOnForeground()
                // Live-locatie delen synchroniseren.
                container.locationSharingController.syncOnForeground()
            }
        })
    }

    /**
     * Coil [ImageLoader] met ondersteuning voor bewegende afbeeldingen.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        // Zelfde OkHttp-client als de rest van de app.
        .okHttpClient(container.okHttpClient)
        .metBewegendeAfbeeldingen()
        .build()
}
