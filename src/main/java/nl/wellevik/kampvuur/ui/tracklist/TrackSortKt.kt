@file:JvmName("TrackSortKt")

package nl.wellevik.kampvuur.ui.tracklist

import java.time.OffsetDateTime

// ISO-8601 timestamp with offset -> epoch millis; 0 if unparsable.
internal fun String.toInstantOrEpoch(): Long = runCatching { OffsetDateTime.parse(this).toInstant().toEpochMilli() }.getOrDefault(0L)
