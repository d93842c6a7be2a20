/*
 * Formats milliseconds as minutes and zero-padded seconds, treating negative input as zero; 125000
 * ms gives 125 seconds, shown as 2:05.
 */
package nl.wellevik.kampvuur.ui.player

import java.util.concurrent.TimeUnit

fun formatMillis(millis: Long): String {
    val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(millis.coerceAtLeast(0))
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}
