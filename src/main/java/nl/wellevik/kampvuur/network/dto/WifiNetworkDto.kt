package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A shared wifi network; security is "WPA", "WEP" or "nopass".
 */
@Serializable
data class WifiNetworkDto(
    val id: Int,
    @SerialName("member_id") val memberId: Int,
    val label: String,
    val ssid: String,
    val password: String? = null,
    val security: String = "WPA",
    val hidden: Boolean = false,
)
