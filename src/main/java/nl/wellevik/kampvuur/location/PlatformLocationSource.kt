/*
 * Turns Android LocationManager fixes into Fix values, either as a continuous Flow or as a single
 * suspended lookup. Both paths pick one enabled provider through provider(), preferring network
 * over GPS, and deliver callbacks on the main thread. currentFix first tries the newest
 * young-enough last-known location, and only then waits, within a timeout, for a fresh fix.
 * Permission failures end in null or a closed flow rather than a thrown exception.
 */
package nl.wellevik.kampvuur.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume

/**
 * Leest fixes van de Android LocationManager; gebrek aan permissie levert geen fix op.
 */
class PlatformLocationSource(context: Context) : LocationSource {
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val appContext = context.applicationContext

    /**
     * Returns null when neither provider is enabled, which makes updates() close at once and lets
     * currentFix() answer only from the cache.
     */
    private fun provider(): String? = when {
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
        else -> null
    }

    @SuppressLint("MissingPermission")
    override fun updates(): Flow<Fix> = callbackFlow {
        val usableProvider = provider()
        if (usableProvider == null) {
            close()
            return@callbackFlow
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                trySend(location.toFix())
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        // Network updates come at most every 45 s and GPS updates every 120 s; both also need 60 m
        // of movement.
        val minTimeMs = if (usableProvider == LocationManager.GPS_PROVIDER) {
            GPS_INTERVAL_MS
        } else {
            45_000L
        }
        try {
            locationManager.requestLocationUpdates(
                usableProvider,
                minTimeMs,
                60f,
                listener,
                Looper.getMainLooper()
            )
        } catch (_: SecurityException) {
            // A failed registration ends the flow quietly; the awaitClose cleanup below still
            // runs.
            close()
        } catch (_: IllegalArgumentException) {
            close()
        }
        // Keeps the flow open until the collector cancels, then unregisters the listener so no
        // updates outlive collection.
        awaitClose { locationManager.removeUpdates(listener) }
    }

    @SuppressLint("MissingPermission")
    override suspend fun currentFix(maxAgeMs: Long, timeoutMs: Long): Fix? {
        // A recent cached fix is returned without asking any provider.
        cachedFix(maxAgeMs)?.let { return it }
        val usableProvider = provider() ?: return null
        return try {
            // A timeout yields null, just like having no fix; a SecurityException thrown while
            // freshFix registers reaches the catch below.
            withTimeoutOrNull(timeoutMs) {
                freshFix(usableProvider)
            }
        } catch (_: SecurityException) {
            null
        }
    }

    @SuppressLint("MissingPermission")
    private fun cachedFix(maxAgeMs: Long): Fix? {
        val now = SystemClock.elapsedRealtimeNanos()
        return try {
            // Checks every provider, not only the one chosen by provider(), and keeps the newest
            // location no older than maxAgeMs; ages are in nanoseconds, so maxAgeMs 5_000 allows
            // 5_000_000_000 ns.
            locationManager.allProviders
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .filter { (now - it.elapsedRealtimeNanos) <= maxAgeMs * 1_000_000L }
                .maxByOrNull { it.elapsedRealtimeNanos }
                ?.toFix()
        } catch (_: SecurityException) {
            null
        }
    }

    /**
     * Resolves with one fix or null, through getCurrentLocation on API 30 and later and
     * requestSingleUpdate before that.
     */
    @SuppressLint("MissingPermission")
    private suspend fun freshFix(provider: String): Fix? = suspendCancellableCoroutine { cont ->
        if (Build.VERSION.SDK_INT >= 30) {
            val signal = CancellationSignal()
            // Cancelling the coroutine, for example on timeout, also cancels the platform request.
            cont.invokeOnCancellation { signal.cancel() }
            locationManager.getCurrentLocation(
                provider,
                signal,
                ContextCompat.getMainExecutor(appContext)
            ) { location ->
                if (cont.isActive) {
                    // The isActive check skips a callback that arrives after the continuation was
                    // cancelled or already resumed.
                    cont.resume(location?.toFix())
                }
            }
        } else {
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    if (cont.isActive) {
                        cont.resume(location.toFix())
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }
            // On cancellation this removes the one-shot listener so it cannot fire later.
            cont.invokeOnCancellation { locationManager.removeUpdates(listener) }
            locationManager.requestSingleUpdate(
                provider,
                listener,
                Looper.getMainLooper()
            )
        }
    }

    private companion object {
        const val GPS_INTERVAL_MS = 120_000L
    }
}
