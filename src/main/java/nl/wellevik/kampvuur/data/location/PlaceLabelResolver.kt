/*
 * Turns a coordinate into a short place label using the platform Geocoder. Each result, including
 * a null miss, is cached under rounded latitude and longitude, so nearby lookups in the same cell
 * skip the geocoder.
 */
package nl.wellevik.kampvuur.data.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.roundToInt

/** Zet GPS-coördinaten om in een korte plaatsnaam, met cache per ~100 m raster. */
class PlaceLabelResolver(private val context: Context) {
    private val cache = mutableMapOf<Pair<Int, Int>, String?>()

    suspend fun resolve(latitude: Double, longitude: Double): String? {
        val key = toCacheKey(latitude) to toCacheKey(longitude)
        // The check uses containsKey rather than a null test, so a cached null counts as a hit and
        // a failed cell is not looked up again.
        if (cache.containsKey(key)) return cache.getValue(key)
        val label = fetch(latitude, longitude)
        cache[key] = label
        return label
    }

    private suspend fun fetch(latitude: Double, longitude: Double): String? =
        withContext(Dispatchers.IO) {
            if (!Geocoder.isPresent()) return@withContext null
            // Any exception from the geocoder call becomes a null list and so a null label.
            val addresses = runCatching {
                @Suppress("DEPRECATION")
                Geocoder(context, Locale("nl", "NL"))
                    .getFromLocation(latitude, longitude, 1)
            }.getOrNull()
            val address: Address? = addresses?.firstOrNull()
            address?.locality
                ?: address?.subAdminArea
                ?: address?.adminArea
        }

    /**
     * Multiplying by 1000 before rounding puts 52.0912 (52091.2) and 52.09149 (52091.49) both at
     * key 52091.
     */
    private fun toCacheKey(value: Double): Int =
        (value * 1000.0).roundToInt()
}
