package nl.wellevik.kampvuur.location

import kotlinx.coroutines.flow.Flow

/**
 * Waar de fixes vandaan komen: Google's fused provider ([FusedLocationSource]) of de LocationManager
 * van Android ([PlatformLocationSource]).
 */
interface LocationSource {
    /** Fixes zolang er verzameld wordt; eindigt leeg zonder provider of permissie. */
    fun updates(): Flow<Fix>

    /** Een fix van hoogstens [maxAgeMs] oud, binnen [timeoutMs]; `null` als die er niet is. */
    suspend fun currentFix(maxAgeMs: Long, timeoutMs: Long): Fix?
}
