/*
 * Declares a file-private fifteen-second polling interval constant.
 */
package nl.wellevik.kampvuur.ui.lan

private const val POLL_INTERVAL_MS = 15_000L
