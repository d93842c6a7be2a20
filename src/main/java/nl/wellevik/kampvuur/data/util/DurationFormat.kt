package nl.wellevik.kampvuur.data.util

/** Formats a duration in seconds as "m:ss" (e.g. 214 → "3:34"). */
fun formatMinutesSeconds(totalSeconds: Int): String =
    "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
