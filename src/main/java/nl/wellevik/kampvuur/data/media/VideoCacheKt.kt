@file:JvmName("VideoCacheKt")

package nl.wellevik.kampvuur.data.media

/**
 * 512 MiB in total, after which least recently used entries are evicted.
 */
const val VIDEO_CACHE_MAX_BYTES: Long = 512L * 1024 * 1024

/** Grootste bestand dat nog in de videocache mag. */
const val VIDEO_CACHE_MAX_ITEM_BYTES: Long = 128L * 1024 * 1024

/**
 * Unknown or empty sizes (0 or less) are never cached. The 128 MiB limit itself is allowed.
 */
fun shouldCacheVideo(sizeBytes: Long): Boolean =
    sizeBytes in 1..VIDEO_CACHE_MAX_ITEM_BYTES
