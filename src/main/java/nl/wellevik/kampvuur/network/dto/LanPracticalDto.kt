/*
 * Holds one LAN party's practical details decoded from snake_case JSON: location, door time, items
 * to bring, wifi host and networks, and last editor.
 */
package nl.wellevik.kampvuur.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but partyId has a default, so absent keys decode to null, an empty list or false,
 * while a missing party_id fails decoding; times stay unparsed strings.
 */
@Serializable
data class LanPracticalDto(
    @SerialName("party_id") val partyId: Int,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("doors_open_at") val doorsOpenAt: String? = null,
    @SerialName("what_to_bring") val whatToBring: List<String> = emptyList(),
    @SerialName("wifi_member_id") val wifiMemberId: Int? = null,
    @SerialName("wifi_member_name") val wifiMemberName: String? = null,
    @SerialName("wifi_networks") val wifiNetworks: List<WifiNetworkDto> = emptyList(),
    @SerialName("updated_by_name") val updatedByName: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("can_edit") val canEdit: Boolean = false,
)
