/*
 * Serializable Wi-Fi network description; only label and ssid are required, and security defaults
 * to WPA.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class WifiNetworkRequest(
    val label: String,
    val ssid: String,
    val password: String? = null,
    val security: String = "WPA",
    val hidden: Boolean = false,
)
