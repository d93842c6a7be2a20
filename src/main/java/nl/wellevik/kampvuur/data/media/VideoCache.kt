/*
 * Provides a media3 SimpleCache in a "video" folder under the app cache directory, evicting least
 * recently used content beyond VIDEO_CACHE_MAX_BYTES (512 MiB).
 */
package nl.wellevik.kampvuur.data.media

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/** Eigen ExoPlayer-videocache. */
class VideoCache(context: Context) {
    private val appContext = context.applicationContext

    /**
     * The cache is lazy, so the folder and database are opened only on first access.
     */
    val cache: Cache by lazy {
        SimpleCache(
            File(appContext.cacheDir, "video"),
            LeastRecentlyUsedCacheEvictor(VIDEO_CACHE_MAX_BYTES),
            StandaloneDatabaseProvider(appContext),
        )
    }
}
