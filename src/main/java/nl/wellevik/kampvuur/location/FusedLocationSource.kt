/*
 * Adapts the fused location provider client to LocationSource, offering a continuous stream of
 * fixes and a single suspending current fix. updates() registers a callback on the main looper and
 * unregisters it when collection stops. currentFix() turns the task-based getCurrentLocation into
 * a suspending call that is bounded by a coroutine timeout. Location.toFix converts each platform
 * Location into a Fix for both paths.
 */
package nl.wellevik.kampvuur.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Location reads backed by Google's Fused Location Provider.
 */
class FusedLocationSource(context: Context) : LocationSource {

    private val client =
        LocationServices.getFusedLocationProviderClient(context.applicationContext)

    @SuppressLint("MissingPermission")
    override fun updates(): Flow<Fix> = callbackFlow {
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest location of each batch is forwarded; trySend never blocks the
                // main-looper callback, and a fix the channel cannot accept is dropped.
                result.lastLocation?.let { trySend(it.toFix()) }
            }
        }
        // Balanced power, at most one fix per 45 s, and only after moving at least 60 m.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            45_000L)
            .setMinUpdateIntervalMillis(45_000L)
            .setMinUpdateDistanceMeters(60f)
            .setWaitForAccurateLocation(false)
            .build()

        try {
            client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        } catch (securityException: SecurityException) {
            // Without location permission the flow completes with no fixes; awaitClose below still
            // runs its cleanup.
            close()
        }
        // Keeps the producer suspended until the collector cancels, then removes the callback so
        // updates stop reaching a closed channel.
        awaitClose {
            client.removeLocationUpdates(callback)
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun currentFix(
        maxAgeMs: Long,
        timeoutMs: Long,
    ): Fix? {
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setMaxUpdateAgeMillis(maxAgeMs)
            .setDurationMillis(timeoutMs)
            .build()

        // Hard timeout on top of the request's own duration.
        return withTimeoutOrNull(timeoutMs + 5_000) {
            // Cancelling the coroutine, including through the outer timeout, cancels the Play
            // Services request through this token.
            val cancellation = CancellationTokenSource()
            suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { cancellation.cancel() }
                try {
                    client.getCurrentLocation(request, cancellation.token)
                        .addOnCompleteListener { task ->
                            val fix = if (task.isSuccessful) task.result?.toFix() else null
                            // Guards against resuming after cancellation; e.g. with timeoutMs
                            // 10_000 the coroutine gives up at 15_000 ms and returns null.
                            if (continuation.isActive) continuation.resume(fix)
                        }
                } catch (securityException: SecurityException) {
                    if (continuation.isActive) continuation.resume(null)
                }
            }
        }
    }

    companion object {
        /**
         * True only when Play Services reports SUCCESS; any other status means this source should
         * not be used.
         */
        fun isAvailable(context: Context): Boolean =
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}

fun Location.toFix() = Fix(
    latitude = latitude,
    longitude = longitude,
    accuracyMeters = if (hasAccuracy()) accuracy else null,
)
