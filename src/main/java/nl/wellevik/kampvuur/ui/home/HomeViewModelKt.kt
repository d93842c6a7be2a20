/*
 * Defines a file-private fifteen-second interval in milliseconds.
 */
package nl.wellevik.kampvuur.ui.home

private val POLL_INTERVAL_MS = 15_000L
