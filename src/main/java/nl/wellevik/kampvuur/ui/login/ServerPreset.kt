/*
 * Pairs a display label with a server URL that may be null.
 */
package nl.wellevik.kampvuur.ui.login

internal data class ServerPreset(
    val label: String,
    val url: String?,
)
